/*
 * Builds OpenStreetMap tile URLs for zoom levels 1 to 19 with 256-pixel PNG images, using three
 * mirror hosts as base URLs.
 */
package com.priravik.driver.util.maps.tilesources;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

public class OSMTileSource extends OnlineTileSourceBase {

	public OSMTileSource() {
		super("OSM", null, 1, 19, 256, "png",
				new String[]{
						"http://c.tile.openstreetmap.org/",
						"http://b.tile.openstreetmap.org/",
						"http://a.tile.openstreetmap.org/"
				});
	}

	@Override
	public String getTileURLString(MapTile aTile) {
		// Zoom 3, x 4, y 2 gives a base URL plus "3/4/2.png".
		return getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getX() + "/" + aTile.getY() + "." + this.imageFilenameEnding();
	}
}
