/*
 * Forwards each logging level straight to android.util.Log and passes the tag object through tag()
 * to turn it into a string.
 */
package ru.priravik.generic;

/**
 * android.util.Log with an object as the tag: its class name, or "ru.priravik" for null.
 */
public final class Log {

	private Log() {
	}

	private static String tag(Object tag) {
		if (tag == null)
			return "ru.priravik";
		// This check comes before the class name, so a String tag is logged under its own text
		// rather than as "String".
		if (tag instanceof CharSequence)
			return tag.toString();
		return tag.getClass().getSimpleName();
	}

	public static void d(Object tag, String msg) {
		android.util.Log.d(tag(tag), msg);
	}

	public static void i(Object tag, String msg) {
		android.util.Log.i(tag(tag), msg);
	}

	public static void w(Object tag, String msg) {
		android.util.Log.w(tag(tag), msg);
	}

	public static void e(Object tag, String msg) {
		android.util.Log.e(tag(tag), msg);
	}

	public static void wtf(Object tag, String msg) {
		android.util.Log.wtf(tag(tag), msg);
	}

}
