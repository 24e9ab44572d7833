/* Stand-in for the Carto Mobile SDK (com.carto, native code that can't run on the JVM): the map view's
 * event listener, called back by the stand-in MapView when its camera moves and settles. */
package com.carto.ui;

public class MapEventListener {
	public void onMapClicked(MapClickInfo mapClickInfo) {
	}

	public void onMapIdle() {
	}

	public void onMapMoved() {
	}

	public void onMapStable() {
	}
}
