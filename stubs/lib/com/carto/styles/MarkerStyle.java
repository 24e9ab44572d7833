/* Stand-in for the Carto Mobile SDK (com.carto, native code that can't run on the JVM): a marker's
 * look, as its builder was set. */
package com.carto.styles;

import com.carto.graphics.Bitmap;

public class MarkerStyle {
	private final Bitmap bitmap;
	private final float size;

	MarkerStyle(Bitmap bitmap, float size) {
		this.bitmap = bitmap;
		this.size = size;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public float getSize() {
		return size;
	}
}
