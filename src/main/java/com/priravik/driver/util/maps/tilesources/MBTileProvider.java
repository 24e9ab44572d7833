package com.priravik.driver.util.maps.tilesources;

import java.io.File;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.util.BoundingBoxE6;

/**
 * MapTileProvider that supports MBTiles (SQLite) source files.
 */
public class MBTileProvider extends MapTileProviderArray {

	/**
	 * @param pRegisterReceiver
	 *            the receiver registrar handed to the tile provider
	 * @param aFile
	 *            an SQLite file that contains .mbtiles map data
	 */
	public MBTileProvider(final IRegisterReceiver pRegisterReceiver, final File aFile) {
		// The tile source set by super is the one built from aFile, so the cast in the next line
		// holds.
		super(MBTileSource.createFromFile(aFile), pRegisterReceiver);

		// Registers the module that reads tiles from that file.
		mTileProviderList.add(new MBTileModuleProvider((MBTileSource) this.getTileSource()));
	}

	public BoundingBoxE6 getBounds() {
		MBTileSource tileSource = (MBTileSource) this.getTileSource();
		// Null when no tile source is set.
		return tileSource != null ? tileSource.getBounds() : null;
	}

}
