/*
 * String helpers for reading fields of a split record by index, with empty or zero defaults, plus
 * joining arrays, repeating text and formatting a timestamp.
 */
package com.priravik.driver.util;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.Locale;

public abstract class XString {

	public static final String[] EMPTY_ARRAY = new String[0];
	
	/**
	 * Returns the empty string when the array is null, too short, or holds null at that index.
	 */
	public static String GetItemAtPosition(final String[] items, final int position) {
		if (items != null && items.length > position && items[position] != null) {
			return items[position];
		}
		else {
			return "";
		}
	}

	/**
	 * Any parse failure, including surrounding spaces or overflow, yields 0, the same as a missing
	 * field.
	 */
	public static int GetIntAtPosition(final String[] items, final int position) {
		int result = 0;
		final String numString = GetItemAtPosition(items, position);
		if (!TextUtils.isEmpty(numString)) {
			try {
				result = Integer.valueOf(numString);
			}
			catch (Throwable e) {}
		}
		return result;
	}

	public static long GetLongAtPosition(final String[] items, final int position) {
		long result = 0;
		final String numString = GetItemAtPosition(items, position);
		if (!TextUtils.isEmpty(numString)) {
			try {
				result = Long.valueOf(numString);
			}
			catch (Throwable e) {}
		}
		return result;
	}

	/**
	 * Null arrays are skipped and the separator goes only between elements, so (",", {a, b}, null,
	 * {c}) gives a,b,c.
	 */
	public static <T, U> String join(final U separator, final T[]... collections) {
		boolean first = true;
		final StringBuilder self = new StringBuilder();
		for (T[] collection : collections) {
			if (collection != null) {
				for (T element : collection) {
					if (first) {
						first = false;
					}
					else {
						self.append(separator);
					}
					self.append(element);
				}
			}
		}
		return self.toString();
	}

	/**
	 * Builds repeat NUL characters and replaces each with str, e.g. ("ab", 3) gives ababab.
	 */
	public static String repeat(final String str, final int repeat) {
		return str == null ? "" : new String(new char[repeat]).replace("\0", str);
	}

	/**
	 * Formats in the default time zone as H:mm, d.MM.yyyy: minute and month are padded to two
	 * digits, year to four, and hour and day are unpadded.
	 */
	public static String formatDateTime(final long millis) {
		final Calendar cal = Calendar.getInstance(Locale.US);
		cal.setTimeInMillis(millis);
		final StringBuilder sb = new StringBuilder(17);
		sb.append(cal.get(Calendar.HOUR_OF_DAY)).append(':');
		final int minute = cal.get(Calendar.MINUTE);
		if (minute < 10) {
			sb.append('0');
		}
		sb.append(minute).append(", ").append(cal.get(Calendar.DAY_OF_MONTH)).append('.');
		final int month = cal.get(Calendar.MONTH);
		if (month + 1 < 10) {
			sb.append('0');
		}
		sb.append(month + 1).append('.');
		final int year = cal.get(Calendar.YEAR);
		if (year < 1000) {
			sb.append('0');
			if (year < 100) {
				sb.append('0');
				if (year < 10) {
					sb.append('0');
				}
			}
		}
		sb.append(year);
		return sb.toString();
	}
}
