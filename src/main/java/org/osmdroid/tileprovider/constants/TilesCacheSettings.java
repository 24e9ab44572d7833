/*
 * Holds mutable static defaults for the on-device tile cache, namely a base folder on external
 * storage with a tiles subfolder, and two size limits.
 */
package org.osmdroid.tileprovider.constants;

import android.os.Environment;

import java.io.File;
import java.util.regex.Pattern;

public class TilesCacheSettings {

	private static final Pattern DIR_SEPORATOR = Pattern.compile("/");
	
	
	public static File OSMDROID_PATH = new File(Environment.getExternalStorageDirectory(), "osmdroid");
	public static File TILE_PATH_BASE = new File(OSMDROID_PATH, "tiles");
	/**
	 * The product 600 * 1024 * 1024 = 629145600 is computed in int and fits, then widens to long.
	 */
	public static long TILE_MAX_CACHE_SIZE_BYTES = 600 * 1024 * 1024;
	/**
	 * 500 MiB, set 100 MiB below the maximum above.
	 */
	public static long TILE_TRIM_CACHE_SIZE_BYTES = 500 * 1024 * 1024;
	

}
