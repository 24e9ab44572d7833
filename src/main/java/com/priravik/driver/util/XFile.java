package com.priravik.driver.util;

import java.io.File;

/**
 * 
 *         Class that provide common file operations
 * 
 */

public abstract class XFile
{

	/**
	 * deletes directory (and subdirectories) or file
	 * 
	 * @param file - directory or file
	 * @return {@code True} if objects were deleted, {@code false} otherwise
	 */
	public static boolean deleteFileOrDirectory(File file)
	{
		boolean br;
		try {
			String path;
			// list() returns null for a plain file, so only directories recurse.
			final String[] names = file.list();
			if( !XArray.isNullOrEmpty(names) )
			{
				path = file.getAbsolutePath();
				path += (path.charAt(path.length() - 1) == File.separatorChar) ? "" : File.separator;
				// Stops at the first child that fails. The directory delete below then normally
				// fails because the directory is not empty.
				for(String name : names)
					if( !deleteFileOrDirectory(path + name) )
						break;
			}
			// Delete is retried once, and a path that no longer exists counts as success.
			br = file.delete();
			if( !br )
				br = file.delete();
			if( !br && !file.exists() )
				br = true;
		} catch (Throwable ex) {
			br = false;
		}
		return br;
	}

	/**
	 * deletes directory (and subdirectories) or file
	 * 
	 * @param pathname - path to directory or file
	 * @return {@code True} if objects were deleted, {@code false} otherwise
	 */
	public static boolean deleteFileOrDirectory(String pathname)
	{
		return deleteFileOrDirectory(new File(pathname));
	}

}
