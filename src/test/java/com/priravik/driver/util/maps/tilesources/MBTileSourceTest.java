/*
 * Tests MBTileSource on an MBTiles SQLite file built in the cache directory. The metadata table
 * gives the bounds, the tiles table gives the zoom range and the tile data with rows stored
 * counted from the south, and a file that is not a database yields null from createFromFile.
 */
package com.priravik.driver.util.maps.tilesources;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.util.BoundingBoxE6;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MBTileSourceTest {

	@Test
	public void readsTilesWithTheRowCountedFromTheSouth() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "city.mbtiles");
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)");
		db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
		// bounds are west, south, east, north, so north 55.9 becomes 55900000 and west 37.5
		// becomes 37500000 in E6 units.
		db.execSQL("INSERT INTO metadata VALUES ('bounds', '37.5,55.6,37.8,55.9')");
		byte[] tile = { 1, 2, 3 };
		ContentValues v = new ContentValues();
		v.put("zoom_level", 3);
		v.put("tile_column", 4);
		v.put("tile_row", 5);
		v.put("tile_data", tile);
		db.insert("tiles", null, v);
		// The same row is inserted again at zoom 10, so the range read back is 3 to 10.
		v.put("zoom_level", 10);
		db.insert("tiles", null, v);
		db.close();

		MBTileSource source = MBTileSource.createFromFile(file);
		assertEquals(3, source.getMinimumZoomLevel());
		assertEquals(10, source.getMaximumZoomLevel());
		BoundingBoxE6 bounds = source.getBounds();
		assertEquals(55900000, bounds.getLatNorthE6());
		assertEquals(37500000, bounds.getLonWestE6());
		// Row 5 of 8 at zoom 3, counted from the south, is map row 2.
		assertArrayEquals(tile, read(source.getInputStream(new MapTile(3, 4, 2))));
		// Map row 5 looks up stored row 8 - 1 - 5 = 2, which holds nothing.
		assertNull(source.getInputStream(new MapTile(3, 4, 5)));
		source.close();
	}

	@Test
	public void aFileThatIsNoDatabaseGivesNoSource() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.mbtiles");
		FileOutputStream out = new FileOutputStream(file);
		out.write("not a database".getBytes());
		out.close();
		// createFromFile returns null, rather than throwing, for a file SQLite cannot open.
		assertNull(MBTileSource.createFromFile(file));
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies one byte at a time until read returns -1 at the end of the stream.
		for (int b; (b = in.read()) >= 0; ) out.write(b);
		return out.toByteArray();
	}
}
