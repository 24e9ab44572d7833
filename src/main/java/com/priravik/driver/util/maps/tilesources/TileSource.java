/*
 * Maps tile source keys such as "nokia_night" to integer type codes and back, and pairs a type
 * with a display name. fromString and toString() are inverses over the five known keys.
 */
package com.priravik.driver.util.maps.tilesources;

import android.content.Context;

import com.priravik.driver.R;

public class TileSource {

	public static final int TYPE_NOKIA_DAY = 2;
	public static final int TYPE_NOKIA_NIGHT = 3;
	public static final int TYPE_NOT_NOKIA_DAY = 4;
	public static final int TYPE_NOT_NOKIA_NIGHT = 5;
	public static final int TYPE_OSM = 8;

	/**
	 * Matching ignores case. A null or unknown key returns 0, which toString() turns back into
	 * null.
	 */
	public static int fromString(String tileSource) {
		int type = 0;
		if (tileSource != null) {
			tileSource = tileSource.toLowerCase();
			if ("nokia".equals(tileSource)) {
				type = TYPE_NOKIA_DAY;
			} else if ("nokia_night".equals(tileSource)) {
				type = TYPE_NOKIA_NIGHT;
			} else if ("not_nokia".equals(tileSource)) {
				type = TYPE_NOT_NOKIA_DAY;
			} else if ("not_nokia_night".equals(tileSource)) {
				type = TYPE_NOT_NOKIA_NIGHT;
			} else if ("osm".equals(tileSource)) {
				type = TYPE_OSM;
			}
		}
		return type;
	}

	public final int type;
	public final String name;

	public TileSource(int type, String name) {
		this.type = type;
		this.name = name;
	}

	@Override
	public String toString() {
		switch(type) {
			case TYPE_NOKIA_DAY:
				return "nokia";
			case TYPE_NOKIA_NIGHT:
				return "nokia_night";
			case TYPE_NOT_NOKIA_DAY:
				return "not_nokia";
			case TYPE_NOT_NOKIA_NIGHT:
				return "not_nokia_night";
			case TYPE_OSM:
				return "osm";
			default:
				return null;
		}
	}

	public String toString(Context context) {
		// The night variants have odd codes (3 and 5), so the low bit picks the night format. For
		// example, 3 & 1 is 1, while TYPE_OSM (8) and the day codes show the plain name.
		return (type & 1) == 1 ? context.getString(R.string.NightInBracersFmt, name) : name;
	}
}
