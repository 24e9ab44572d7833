/*
 * Serves map tiles from one .mbtiles file to osmdroid: loader threads read each requested tile
 * through MBTileSource, the zoom limits come from the file, and detach closes the file's database.
 */
package com.priravik.driver.util.maps.tilesources;

import android.graphics.drawable.Drawable;

import java.io.InputStream;

import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;

/**
 * Loads the tiles of one MBTileSource on the file-system threads.
 */
public class MBTileModuleProvider extends MapTileModuleProviderBase {

	private final MBTileSource tileSource;

	/**
	 * A null source (unreadable file) loads no tiles.
	 */
	public MBTileModuleProvider(MBTileSource tileSource) {
		// The thread count and queue size are the base class's file-system defaults.
		super(NUMBER_OF_TILE_FILESYSTEM_THREADS, TILE_FILESYSTEM_MAXIMUM_QUEUE_SIZE);
		this.tileSource = tileSource;
	}

	@Override
	protected String getName() {
		return "MBTiles File Archive Provider";
	}

	@Override
	protected String getThreadGroupName() {
		return "mbtilesarchive";
	}

	@Override
	protected Runnable getTileLoader() {
		return new TileLoader() {
			@Override
			protected Drawable loadTile(MapTileRequestState state) {
				// A null source, a missing row or any exception while reading returns null, so a
				// bad tile is reported as not loaded instead of ending the loader thread.
				if (tileSource == null) return null;
				try {
					InputStream in = tileSource.getInputStream(state.getMapTile());
					return in == null ? null : tileSource.getDrawable(in);
				} catch (Throwable e) {
					return null;
				}
			}
		};
	}

	@Override
	public boolean getUsesDataConnection() {
		return false;
	}

	@Override
	public int getMinimumZoomLevel() {
		return tileSource == null ? MINIMUM_ZOOMLEVEL : tileSource.getMinimumZoomLevel();
	}

	@Override
	public int getMaximumZoomLevel() {
		// Without a source both limits are MINIMUM_ZOOMLEVEL.
		return tileSource == null ? MINIMUM_ZOOMLEVEL : tileSource.getMaximumZoomLevel();
	}

	/**
	 * The provider stays bound to its file; another source is ignored.
	 */
	@Override
	public void setTileSource(ITileSource tileSource) {
	}

	@Override
	public void detach() {
		super.detach();
		// The database stays open for the provider's whole life and is closed only here.
		if (tileSource != null) tileSource.close();
	}
}
