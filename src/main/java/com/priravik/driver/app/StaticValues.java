/*
 * Shared constants, all implicitly public, static and final because they are declared in an
 * interface: default zone and feed values, a UTC time zone, translucent ARGB colours, character
 * ranges with transliteration tables, and lists of package names.
 */
package com.priravik.driver.app;

import android.graphics.Color;

import java.util.TimeZone;

public interface StaticValues {

	String[] DEFAULT_CACHED_ZONES = new String[] { "-3", "-4", "-7" };
	
    TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("UTC");
    
    /**
     * An alpha of 64 out of 255 gives about 25% opacity; the two route colours below use 128,
     * about 50%.
     */
    int DRAG_HIGHLIGHT = Color.argb(64, 42, 171, 228);
    
    int MAP_ROUTE_COLOR = Color.argb(128, 0, 0, 255);
    int MAP_ROUTE_TO_COLOR = Color.argb(128, 0, 127, 255);
    String OVERRIDE_SERVER_URL = null;
    
    public static final String[] DEFAULT_FEED_TIMES = { "5", "10", "15" }; 
    
    /**
     * Two start and end pairs; kartuliSafe below has one row of 33 strings for each pair, upper
     * case in the first row and lower case in the second.
     */
    static final char[][] kartuliUnsafe = { { 0x10a0, 0x10c0 }, { 0x10d0, 0x10f0 } };
    static final String[][] kartuliSafe = {
            { "A", "B", "G", "D", "E", "V", "Z", "T", "I", "K'", "L", "M", "N", "O", "P'", "ZH", "R", "S", "T'", "U", "P", "K", "GH", "Q", "SH", "CH", "TS", "DZ", "TS'", "CH'", "KH", "J", "H" },
            { "a", "b", "g", "d", "e", "v", "z", "t", "i", "k'", "l", "m", "n", "o", "p'", "zh", "r", "s", "t'", "u", "p", "k", "gh", "q", "sh", "ch", "ts", "dz", "ts'", "ch'", "kh", "j", "h" }
    };
    
    /**
     * Package names checked as a group.
     */
    public static final String GOOGLE_PLAY_STORE_PACKAGES[] = {
    	"com.android.vending",
    	"com.google.market",
    	"com.google.vending",
    	"com.yandex.store",
    };
    
    public static final String[] LAUNCHERS_BLACK_LIST = {
    	"com.anddoes.launcher",
    	"com.fede.launcher",
    };
    
}
