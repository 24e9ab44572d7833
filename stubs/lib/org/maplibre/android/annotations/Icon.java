/* Stand-in for the MapLibre Android SDK (org.maplibre, native code that cannot run on the JVM): a marker's image. */
package org.maplibre.android.annotations;

import android.graphics.Bitmap;

public class Icon {
	private final Bitmap bitmap;

	Icon(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
