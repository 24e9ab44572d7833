/* Stand-in for the MapLibre Android SDK (org.maplibre, native code that cannot run on the JVM): where the camera looks. */
package org.maplibre.android.camera;

import org.maplibre.android.geometry.LatLng;

public final class CameraPosition {
	public final LatLng target;
	public final double zoom, bearing, tilt;

	public CameraPosition(LatLng target, double zoom, double tilt, double bearing) {
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
		this.bearing = bearing;
	}

	public static final class Builder {
		private LatLng target;
		private double zoom, bearing, tilt;

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(double zoom) {
			this.zoom = zoom;
			return this;
		}

		public Builder bearing(double bearing) {
			this.bearing = bearing;
			return this;
		}

		public Builder tilt(double tilt) {
			this.tilt = tilt;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(target, zoom, tilt, bearing);
		}
	}
}
