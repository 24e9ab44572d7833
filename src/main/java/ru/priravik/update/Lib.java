/*
 * Helpers shared by the update code: a Gson instance that reads and writes Bundle values through
 * JsonBundleSerializer, argument checks, dumping of objects and bytes, quiet closing, null
 * defaults, and recursive file deletion.
 */
package ru.priravik.update;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Closeable;
import java.io.File;
import java.security.InvalidParameterException;
import java.util.Arrays;

/**
 * Small helpers of the update library.
 */
public final class Lib {

	public static final Gson gson = new GsonBuilder()
		.registerTypeAdapter(Bundle.class, new JsonBundleSerializer())
		.create();

	private static final byte[] HEX = "0123456789abcdef".getBytes();

	private Lib() {
	}

	public static void validateString(String value, String name) {
		if (value == null || value.length() == 0)
			throw new InvalidParameterException(name + " is empty");
	}

	public static String dumpObject(Object obj) {
		if (obj == null)
			return "null";
		// Wrapping the array in a one-element Object[] lets deepToString print primitive and
		// nested arrays, so int[]{1,2} gives "[[1, 2]]".
		if (obj.getClass().isArray())
			return Arrays.deepToString(new Object[] { obj });
		return String.valueOf(obj);
	}

	/**
	 * Lowercase hex digits as ASCII bytes, two per byte.
	 */
	public static byte[] bytesToHexBytes(byte[] bytes) {
		final byte[] result = new byte[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The shift sign-extends negative bytes and the mask keeps only the high nibble, so
			// byte -85 (0xAB) gives 'a' and then 'b'.
			result[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
			result[i * 2 + 1] = HEX[bytes[i] & 0xf];
		}
		return result;
	}

	public static String bytesToHex(byte[] bytes) {
		return new String(bytesToHexBytes(bytes));
	}

	public static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Text for a notification: never null.
	 */
	public static String safeText(String text) {
		return text == null ? "" : text;
	}

	public static String ifNull(String value, String def) {
		return value == null ? def : value;
	}

	public static boolean deleteFileOrDirectory(File file) {
		if (file == null)
			return false;
		// Children go first because File.delete fails on a non-empty directory, and this calls
		// clearDirectory, which calls back here for each child. The returned value reports only
		// the outer delete.
		if (file.isDirectory())
			clearDirectory(file);
		return file.delete();
	}

	public static void clearDirectory(File dir) {
		// listFiles gives null for a non-directory or on an I/O error, and then nothing is
		// deleted.
		final File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File f : files)
				deleteFileOrDirectory(f);
		}
	}

}
