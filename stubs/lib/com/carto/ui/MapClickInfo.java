/* Stand-in for the Carto Mobile SDK (com.carto, native code that can't run on the JVM): a click on the map. */
package com.carto.ui;

import com.carto.core.MapPos;

public class MapClickInfo {
	private final MapPos clickPos;

	public MapClickInfo(MapPos clickPos) {
		this.clickPos = clickPos;
	}

	public MapPos getClickPos() {
		return clickPos;
	}
}
