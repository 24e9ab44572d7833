/* Stand-in for the MapLibre Android SDK (org.maplibre, native code that cannot run on the JVM): a marker to add to the map, with its position, title, snippet and image. */
package org.maplibre.android.annotations;

import org.maplibre.android.geometry.LatLng;

public class MarkerOptions {
	LatLng position;
	String title, snippet;
	Icon icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(Icon icon) {
		this.icon = icon;
		return this;
	}

	public Marker getMarker() {
		return new Marker(this);
	}
}
