/* Stand-in for the Carto Mobile SDK (com.carto, native code that can't run on the JVM). */
package com.carto.styles;

public enum BillboardScaling {
	BILLBOARD_SCALING_WORLD_SCALE, BILLBOARD_SCALING_SCREEN_SIZE, BILLBOARD_SCALING_CONST_SCREEN_SIZE
}
