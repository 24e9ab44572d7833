/* Stand-in for the Carto Mobile SDK (com.carto, native code that can't run on the JVM): the map view's
 * layers, bottom first. */
package com.carto.layers;

import java.util.ArrayList;
import java.util.List;

public class Layers {
	private final List<Layer> layers = new ArrayList<>();

	public void add(Layer layer) {
		layers.add(layer);
	}

	public boolean remove(Layer layer) {
		return layers.remove(layer);
	}

	public long count() {
		return layers.size();
	}

	public Layer get(int index) {
		return layers.get(index);
	}
}
