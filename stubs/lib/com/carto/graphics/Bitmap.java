/* Stand-in for the Carto Mobile SDK (com.carto, native code that can't run on the JVM): a bitmap,
 * kept as the Android bitmap it was made from. */
package com.carto.graphics;

public class Bitmap {
	private final android.graphics.Bitmap bitmap;

	public Bitmap(android.graphics.Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public long getWidth() {
		return bitmap.getWidth();
	}

	public long getHeight() {
		return bitmap.getHeight();
	}
}
