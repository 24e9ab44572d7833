/* Stand-in for the MapLibre Android SDK (org.maplibre, native code that cannot run on the JVM): a marker on the map, with its position, title and snippet. */
package org.maplibre.android.annotations;

import org.maplibre.android.geometry.LatLng;

public class Marker {
	private final LatLng position;
	private final String title, snippet;

	Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		snippet = options.snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
