/* Stand-in for the Carto Mobile SDK (com.carto, native code that can't run on the JVM): a colour. */
package com.carto.graphics;

public class Color {
	private final int argb;

	public Color(int argb) {
		this.argb = argb;
	}

	public int getARGB() {
		return argb;
	}
}
