/*
 * Numeric helpers: ASU-to-dBm signal conversions, growing a Rect around GeoPoints given in
 * microdegrees, remapping grid indexes, and formatting byte counts with a unit letter.
 */
package com.priravik.driver.util;

import android.graphics.Rect;

import org.osmdroid.util.GeoPoint;

public abstract class XMath {

	public static int gsmAsuToDbm(int asu) {
		return asu * 2 - 113;
	}

	public static int umtsAsuToDbm(int asu) {
		return asu - 116;
	}

	/**
	 * Latitude is x and longitude is y. An all-zero rect counts as empty, so the first point
	 * outside it resets the rect instead of being unioned with the origin. Null points are
	 * skipped.
	 */
	public static void include(final Rect rect, final GeoPoint[] points) {
		boolean first = rect.top == 0 && rect.bottom == 0 && rect.left == 0 && rect.right == 0;
		for (int i = 0; i < points.length; i++) {
			final GeoPoint point = points[i];
			if (point == null) {
				continue;
			}
			if (rect.contains(point.getLatitudeE6(), point.getLongitudeE6())) {
				continue;
			}
			if (first) {
				first = false;
				rect.set(point.getLatitudeE6(), point.getLongitudeE6(), point.getLatitudeE6(),
						point.getLongitudeE6());
			}
			else {
				rect.union(point.getLatitudeE6(), point.getLongitudeE6());
			}
		}
	}

	/**
	 * Maps a row-major index, in rows of destinationWidth, to its index when the same sourceWidth
	 * items are read column by column. E.g. (5, 7, 3): xSrc 2, xDst 1, ySrc 1, hSrc 3, so 2*3 + 1
	 * - 1 = 6.
	 */
	public static int transponse(int sourcePosition, int sourceWidth, int destinationWidth) {
		if (destinationWidth <= 1) {
			return sourcePosition;
		}
		final int xSrc = sourcePosition % destinationWidth;
		final int itemsDstInLastSrcLines = (sourceWidth % destinationWidth);
		final int xDst = itemsDstInLastSrcLines == 0 ? destinationWidth : itemsDstInLastSrcLines;
		final int ySrc = sourcePosition / destinationWidth;
		final int hSrc = sourceWidth / destinationWidth + (sourceWidth % destinationWidth > 0 ? 1 : 0);
		int remainedDstItems = 0;
		if (xSrc > xDst) {
			remainedDstItems = (xSrc - xDst);
		}
		return xSrc * hSrc + ySrc - remainedDstItems;
	}

	private static final char[] MEMORY_GRADES = new char[]{'K', 'M', 'G', 'T'};

	public static CharSequence sizeGrade(long size) {
		final StringBuilder sb = new StringBuilder();
		sizeGrade(size, sb);
		return sb;
	}

	/**
	 * Shifts by 10 bits while the size is above 1024, truncating each time: 5000000 gives 4882
	 * then 4, printed as 4M. Exactly 1024 stays 1024b.
	 */
	public static void sizeGrade(long size, StringBuilder sb) {
		char grade = 'b';
		for (int i = 0; size > 1024 && i < MEMORY_GRADES.length; i++) {
			size >>= 10;
			grade = MEMORY_GRADES[i];
		}
		sb.append(size).append(grade);
	}
}
