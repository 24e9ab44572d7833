/* Stand-in for the MapLibre Android SDK (org.maplibre, native code that cannot run on the JVM): a camera move. */
package org.maplibre.android.camera;

public final class CameraUpdate {
	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}

	public CameraPosition getCameraPosition() {
		return position;
	}
}
