package com.priravik.driver.util;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * The platform's link patterns, as used to find links in chat text.
 */
public final class XPatterns {

	private XPatterns() {
	}

	public static Pattern webUrl() {
		return Patterns.WEB_URL;
	}

	public static Pattern emailAddress() {
		return Patterns.EMAIL_ADDRESS;
	}

	public static Pattern phone() {
		return Patterns.PHONE;
	}

}
