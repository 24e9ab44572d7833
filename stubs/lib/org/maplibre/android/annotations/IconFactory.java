/* Stand-in for the MapLibre Android SDK (org.maplibre, native code that cannot run on the JVM): makes markers' images. */
package org.maplibre.android.annotations;

import android.content.Context;
import android.graphics.Bitmap;

public final class IconFactory {
	private static final IconFactory INSTANCE = new IconFactory();

	private IconFactory() {
	}

	public static IconFactory getInstance(Context context) {
		return INSTANCE;
	}

	public Icon fromBitmap(Bitmap bitmap) {
		return new Icon(bitmap);
	}
}
