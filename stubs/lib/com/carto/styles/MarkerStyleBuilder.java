/* Stand-in for the Carto Mobile SDK (com.carto, native code that can't run on the JVM): builds a
 * MarkerStyle (scaling, orientation and anchor only matter to a renderer, and none is here). */
package com.carto.styles;

import com.carto.graphics.Bitmap;

public class MarkerStyleBuilder {
	private Bitmap bitmap;
	private float size = 20;

	public void setScalingMode(BillboardScaling scaling) {
	}

	public void setOrientationMode(BillboardOrientation orientation) {
	}

	public void setAnchorPoint(float x, float y) {
	}

	public void setSize(float size) {
		this.size = size;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public MarkerStyle buildStyle() {
		return new MarkerStyle(bitmap, size);
	}
}
