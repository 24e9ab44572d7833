package com.priravik.driver.util.maps.tilesources;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.util.BoundingBoxE6;

/**
 * Tile source over an .mbtiles file: an SQLite database with the tables "tiles" (zoom_level,
 * tile_column, tile_row, tile_data) and "metadata" (name, value).
 */
public class MBTileSource extends BitmapTileSourceBase {

	private final SQLiteDatabase database;

	private final BoundingBoxE6 bounds;

	private MBTileSource(File file, SQLiteDatabase database, int minZoom, int maxZoom, String ext, BoundingBoxE6 bounds) {
		super("MBTiles-" + file.getName(), null, minZoom, maxZoom, 256, ext);
		this.database = database;
		this.bounds = bounds;
	}

	/**
	 * Null when the file can't be opened as an .mbtiles database or holds no tiles.
	 */
	public static MBTileSource createFromFile(File file) {
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
			Cursor c = db.rawQuery("SELECT MIN(zoom_level), MAX(zoom_level), COUNT(*) FROM tiles", null);
			int minZoom, maxZoom, count;
			try {
				c.moveToFirst();
				minZoom = c.getInt(0);
				maxZoom = c.getInt(1);
				count = c.getInt(2);
			} finally {
				c.close();
			}
			if (count == 0) {
				db.close();
				return null;
			}
			String format = getMetadata(db, "format");
			return new MBTileSource(file, db, minZoom, maxZoom, "." + (format == null ? "png" : format),
					parseBounds(getMetadata(db, "bounds")));
		} catch (Throwable e) {
			if (db != null) db.close();
			return null;
		}
	}

	private static String getMetadata(SQLiteDatabase db, String name) {
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT value FROM metadata WHERE name = ?", new String[] { name });
			return c.moveToFirst() ? c.getString(0) : null;
		} catch (Throwable e) {
			return null;
		} finally {
			if (c != null) c.close();
		}
	}

	/**
	 * The metadata keeps the bounds as "left,bottom,right,top" in degrees.
	 */
	private static BoundingBoxE6 parseBounds(String value) {
		if (value == null) return null;
		String[] parts = value.split(",");
		if (parts.length != 4) return null;
		try {
			return new BoundingBoxE6(Double.parseDouble(parts[3].trim()), Double.parseDouble(parts[2].trim()),
					Double.parseDouble(parts[1].trim()), Double.parseDouble(parts[0].trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public BoundingBoxE6 getBounds() {
		return bounds;
	}

	/**
	 * Rows are counted from the south (TMS), so the map's y is flipped. Null when the file has no
	 * such tile.
	 */
	public InputStream getInputStream(MapTile tile) {
		int zoom = tile.getZoomLevel();
		int row = (1 << zoom) - 1 - tile.getY();
		Cursor c = database.rawQuery("SELECT tile_data FROM tiles WHERE zoom_level = ? AND tile_column = ? AND tile_row = ?",
				new String[] { Integer.toString(zoom), Integer.toString(tile.getX()), Integer.toString(row) });
		try {
			return c.moveToFirst() ? new ByteArrayInputStream(c.getBlob(0)) : null;
		} finally {
			c.close();
		}
	}

	public void close() {
		database.close();
	}
}
