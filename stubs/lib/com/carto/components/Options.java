/* Stand-in for the Carto Mobile SDK (com.carto, native code that can't run on the JVM): the map view's
 * options, kept as they are set (nothing is drawn). */
package com.carto.components;

import com.carto.graphics.Bitmap;
import com.carto.graphics.Color;
import com.carto.projections.EPSG3857;
import com.carto.projections.Projection;

public class Options {
	private final Projection baseProjection = new EPSG3857();
	private Color clearColor;

	public Projection getBaseProjection() {
		return baseProjection;
	}

	public void setClearColor(Color color) {
		clearColor = color;
	}

	public Color getClearColor() {
		return clearColor;
	}

	/** nothing is drawn, so the bitmap is not kept */
	public void setBackgroundBitmap(Bitmap bitmap) {
	}
}
