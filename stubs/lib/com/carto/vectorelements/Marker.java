/* Stand-in for the Carto Mobile SDK (com.carto, native code that can't run on the JVM): a marker at a
 * position (in the data source's projection) with its style. */
package com.carto.vectorelements;

import com.carto.core.MapPos;
import com.carto.styles.MarkerStyle;

public class Marker extends VectorElement {
	private MapPos pos;
	private MarkerStyle style;

	public Marker(MapPos pos, MarkerStyle style) {
		this.pos = pos;
		this.style = style;
	}

	public MapPos getPos() {
		return pos;
	}

	public void setPos(MapPos pos) {
		this.pos = pos;
	}

	public MarkerStyle getStyle() {
		return style;
	}

	public void setStyle(MarkerStyle style) {
		this.style = style;
	}
}
