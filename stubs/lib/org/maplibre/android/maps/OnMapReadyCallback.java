/* Stand-in for the MapLibre Android SDK (org.maplibre, native code that cannot run on the JVM). */
package org.maplibre.android.maps;

public interface OnMapReadyCallback {
	void onMapReady(MapLibreMap map);
}
