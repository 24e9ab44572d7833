package mapcache;

import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;

import java.io.File;

/**
 * The old app's map tile cache: the folder where osmdroid 4.3 keeps the tiles it downloads for the
 * app's maps (XMapView's default tile provider writes them through osmdroid's TileWriter), that is
 * {@code <external storage>/osmdroid/tiles} ({@link OpenStreetMapTileProviderConstants#TILE_PATH_BASE}).
 * The offline map files (PriravikDriver/maps) are elsewhere and are not part of it.
 */
public final class MapCache {

    private final File directory;

    /** The cache of the app's maps, osmdroid's tile folder. */
    public MapCache() {
        this(OpenStreetMapTileProviderConstants.TILE_PATH_BASE);
    }

    public MapCache(File directory) {
        this.directory = directory;
    }

    /** The folder holding the cached tiles (it may not exist yet). */
    public File getDirectory() {
        return directory;
    }

    /** Bytes taken by the cached tiles: the length of every file under the folder; 0 without one. */
    public long getSize() {
        return sizeOf(directory);
    }

    /** Deletes every cached tile and the folders under the cache folder; the folder itself stays. */
    public synchronized void clear() {
        final File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        final File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void delete(File file) {
        if (file.isDirectory()) {
            final File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        file.delete();
    }
}
