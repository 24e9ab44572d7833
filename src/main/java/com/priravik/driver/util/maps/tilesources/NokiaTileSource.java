/*
 * Builds tile URLs for a themed online raster tile service at zoom levels 1 to 20 with 256-pixel
 * images. The query string is fixed per instance, so each request only adds zoom, x and y.
 */
package com.priravik.driver.util.maps.tilesources;

import android.net.Uri;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

public class NokiaTileSource extends OnlineTileSourceBase {

	private final String tail;

	public NokiaTileSource(String theme, String language, String appId, String appToken, int dpi) {
		super("Nokia-" + theme + "-" + language + "-" + dpi + "dpi", null, 1, 20, 256, "png",
				new String[]{ "http://maps.nlp.nokia.com/maptile/2.1/maptile/newest/normal." + theme + "/" });
		// Built once in the constructor. A null language leaves out the lg parameter, and a dpi of
		// zero or less leaves out ppi.
		tail = "/256/" + imageFilenameEnding()
				+ "8?app_id=" + Uri.encode(appId)
				+ "&token=" + Uri.encode(appToken)
				+ (language == null ? "" : "&lg=" + Uri.encode(language))
				+ (dpi > 0 ? "&ppi=" + dpi : "");
	}

	@Override
	public String getTileURLString(final MapTile aTile) {
		// Zoom 5, x 10, y 12 gives the base URL plus "5/10/12" followed by the tail.
		return getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getX() + "/" + aTile.getY() + tail;
	}
}
