package com.priravik.driver.app;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the mounted, writable storage roots on which offline maps can be kept.
 */
public final class StorageHelper {

	public static class StorageVolume {
		public final File file;
		public final boolean removable;

		StorageVolume(File file, boolean removable) {
			this.file = file;
			this.removable = removable;
		}
	}

	private StorageHelper() {
	}

	/**
	 * The primary external storage comes first, then the secondary ones the system names in
	 * SECONDARY_STORAGE. Returns null when there is none.
	 */
	public static List<StorageVolume> getStorages(boolean removableOnly) {
		final List<StorageVolume> result = new ArrayList<StorageVolume>(2);
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			final boolean removable = Environment.isExternalStorageRemovable();
			if (removable || !removableOnly)
				add(result, Environment.getExternalStorageDirectory(), removable);
		}
		final String secondary = System.getenv("SECONDARY_STORAGE");
		if (!TextUtils.isEmpty(secondary)) {
			for (String path : secondary.split(File.pathSeparator)) {
				if (!TextUtils.isEmpty(path))
					add(result, new File(path), true);
			}
		}
		return result.isEmpty() ? null : result;
	}

	private static void add(List<StorageVolume> list, File dir, boolean removable) {
		if (dir == null || !dir.isDirectory() || !dir.canWrite())
			return;
		for (StorageVolume v : list) {
			if (v.file.equals(dir))
				return;
		}
		list.add(new StorageVolume(dir, removable));
	}

}
