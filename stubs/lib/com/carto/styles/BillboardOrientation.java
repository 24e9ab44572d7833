/* Stand-in for the Carto Mobile SDK (com.carto, native code that can't run on the JVM). */
package com.carto.styles;

public enum BillboardOrientation {
	BILLBOARD_ORIENTATION_FACE_CAMERA, BILLBOARD_ORIENTATION_FACE_CAMERA_GROUND, BILLBOARD_ORIENTATION_GROUND
}
