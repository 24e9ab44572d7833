/* Stand-in for the Carto Mobile SDK (com.carto, native code that can't run on the JVM). */
package com.carto.layers;

public abstract class Layer {
	private boolean visible = true;

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
