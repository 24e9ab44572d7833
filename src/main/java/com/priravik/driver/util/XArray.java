/*
 * Small null-tolerant helpers for arrays and collections: emptiness checks, linear searches that
 * return -1 when nothing matches, a joiner, a shallow array copy and a lowercase hex encoder.
 */
package com.priravik.driver.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * Array and collection helpers; a null array or collection counts as empty.
 */
public final class XArray {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private XArray() {
	}

	public static boolean isNullOrEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isNullOrEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	/**
	 * Returns -1 when the array is null or holds no equal item.
	 */
	public static int indexOf(Object[] array, Object value) {
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				// A null value matches only null entries; otherwise equals decides, so entries may
				// be null.
				if (value == null ? array[i] == null : value.equals(array[i]))
					return i;
			}
		}
		return -1;
	}

	public static int indexOf(int[] array, int value) {
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				if (array[i] == value)
					return i;
			}
		}
		return -1;
	}

	public static CharSequence join(CharSequence separator, Collection<?> items) {
		StringBuilder sb = new StringBuilder();
		if (items != null) {
			for (Iterator<?> it = items.iterator(); it.hasNext();) {
				sb.append(it.next());
				// The separator goes only between items: "a","b","c" with ", " gives "a, b, c",
				// and a null or empty collection gives an empty result.
				if (it.hasNext())
					sb.append(separator);
			}
		}
		return sb;
	}

	public static <T> T[] copyOf(T[] array) {
		return array == null ? null : Arrays.copyOf(array, array.length);
	}

	/**
	 * Lowercase hex, two digits per byte.
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// Masking after the shift undoes sign extension: byte -1 gives (-1 >> 4) & 0xf = 15
			// and -1 & 0xf = 15, so it becomes "ff".
			chars[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
			chars[i * 2 + 1] = HEX[bytes[i] & 0xf];
		}
		return new String(chars);
	}

}
