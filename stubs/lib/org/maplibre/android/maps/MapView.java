/* Stand-in for the MapLibre Android SDK (org.maplibre, native code that cannot run on the JVM): the map view. No renderer: its MapLibreMap keeps what the code puts on it; dragging the
 * view moves the camera (Web Mercator at the camera's zoom) and calls the map's listeners. */
package org.maplibre.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;

public class MapView extends View {
	private final MapLibreMap map = new MapLibreMap();
	private float lastX, lastY;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The map, handed over once the view is ready (posted, as the SDK does). */
	public void getMapAsync(OnMapReadyCallback callback) {
		post(() -> callback.onMapReady(map));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				final CameraPosition camera = map.getCameraPosition();
				if (camera.target != null) {
					final double worldPx = 512 * getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
					final double x = (camera.target.getLongitude() + 180) / 360 * worldPx - (event.getX() - lastX);
					final double sin = Math.sin(Math.toRadians(camera.target.getLatitude()));
					final double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldPx - (event.getY() - lastY);
					final double lon = x / worldPx * 360 - 180;
					final double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldPx))));
					map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lon), camera.zoom, camera.tilt, camera.bearing)));
				}
				lastX = event.getX();
				lastY = event.getY();
				return true;
			default:
				return true;
		}
	}
}
