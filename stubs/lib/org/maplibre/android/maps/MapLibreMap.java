/* Stand-in for the MapLibre Android SDK (org.maplibre, native code that cannot run on the JVM): the map of a MapView. No renderer: it keeps the camera, the style, the markers and the
 * listeners that the code puts on it; a camera move calls the move listeners, then the idle ones; a
 * marker is clicked through clickMarker (what a tap on it does). */
package org.maplibre.android.maps;

import java.util.ArrayList;
import java.util.List;
import org.maplibre.android.annotations.Marker;
import org.maplibre.android.annotations.MarkerOptions;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;

public final class MapLibreMap {
	private CameraPosition camera = new CameraPosition(null, 0, 0, 0);
	private Style style;
	private final List<Style.OnStyleLoaded> styleWaiting = new ArrayList<>();
	private final List<OnCameraMoveListener> moveListeners = new ArrayList<>();
	private final List<OnCameraIdleListener> idleListeners = new ArrayList<>();
	private final List<Marker> markers = new ArrayList<>();
	private OnMarkerClickListener markerClickListener;

	MapLibreMap() {
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.getCameraPosition();
		for (OnCameraMoveListener l : new ArrayList<>(moveListeners))
			l.onCameraMove();
		for (OnCameraIdleListener l : new ArrayList<>(idleListeners))
			l.onCameraIdle();
	}

	public void animateCamera(CameraUpdate update, int durationMs) {
		moveCamera(update);
	}

	public void addOnCameraMoveListener(OnCameraMoveListener listener) {
		moveListeners.add(listener);
	}

	public void removeOnCameraMoveListener(OnCameraMoveListener listener) {
		moveListeners.remove(listener);
	}

	public void addOnCameraIdleListener(OnCameraIdleListener listener) {
		idleListeners.add(listener);
	}

	public void removeOnCameraIdleListener(OnCameraIdleListener listener) {
		idleListeners.remove(listener);
	}

	/** Loads the style (the stand-in's at once) and hands it to those waiting for it. */
	public void setStyle(Style.Builder builder) {
		style = new Style();
		for (Style.OnStyleLoaded l : new ArrayList<>(styleWaiting))
			l.onStyleLoaded(style);
		styleWaiting.clear();
	}

	/** The style once it is loaded: now, or when it is. */
	public void getStyle(Style.OnStyleLoaded callback) {
		if (style != null)
			callback.onStyleLoaded(style);
		else
			styleWaiting.add(callback);
	}

	public Style getStyle() {
		return style;
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker marker = options.getMarker();
		markers.add(marker);
		return marker;
	}

	public void removeMarker(Marker marker) {
		markers.remove(marker);
	}

	public List<Marker> getMarkers() {
		return new ArrayList<>(markers);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** A tap on the marker: its click listener is told. */
	public boolean clickMarker(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	public interface OnCameraMoveListener {
		void onCameraMove();
	}

	public interface OnCameraIdleListener {
		void onCameraIdle();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}
}
