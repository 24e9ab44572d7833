/* Stand-in for the MapLibre Android SDK (org.maplibre, native code that cannot run on the JVM). */
package org.maplibre.android.camera;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate(position);
	}
}
