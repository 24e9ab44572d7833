/* Stand-in for the Carto Mobile SDK (com.carto, native code that can't run on the JVM): bitmap conversion. */
package com.carto.utils;

public class BitmapUtils {
	public static com.carto.graphics.Bitmap createBitmapFromAndroidBitmap(android.graphics.Bitmap bitmap) {
		return bitmap == null ? null : new com.carto.graphics.Bitmap(bitmap);
	}
}
