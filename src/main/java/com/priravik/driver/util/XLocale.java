package com.priravik.driver.util;

import android.text.TextUtils;

import java.util.Locale;
import java.util.MissingResourceException;

public abstract class XLocale {

	/**
	 * get 3-characters code of language (example russian => RUS)
	 * 
	 * @param locale
	 * @return - 3-chars code here. For languages without a predefined code the uppercase ISO3 code is returned. Return null only if either language or locale were not set.
	 */
	public static String get3Language(final Locale locale) {
		String lang = null;
		if (locale != null) {
			lang = locale.getLanguage();
			if (!TextUtils.isEmpty(lang)) {
				// Four languages map to fixed codes. Others use the uppercased ISO3 code, e.g.
				// "de" gives "DEU". getISO3Language throws MissingResourceException when no such
				// code exists.
				if ("ru".equals(lang)) {
					lang = "RUS";
				} else if ("uk".equals(lang)) {
					lang = "UKR";
				} else if ("ka".equals(lang)) {
					lang = "KAT";
				} else if ("en".equals(lang)) {
					lang = "ENG";
				} else {
					lang = locale.getISO3Language().toUpperCase();
				}
			} else
				lang = null;
		}
		return lang;
	}

	/**
	 * @param tag - "{language code},{country code}[,{country code2}]" format is only valid, e.x. "RU,ru" or "US,en,en_US"
	 * @return parsed locale if {@code tag} has valid format or first part of locale, null otherwise.
	 */
	public static Locale getLocale(final String tag) {
		Locale lang = null;
		String[] frags;
		// split drops trailing empty parts, so a tag of only commas gives an empty array and the
		// result is null.
		if (!TextUtils.isEmpty(tag) && (frags = tag.split(",", 0)) != null && (frags.length > 0)) {
			// The first non-empty part after the first one is the country, e.g. "RU,ru" gives
			// language "ru" and country "RU", and "US,,en_US" uses "en_US".
			for (int i = 1; i < frags.length; i++) {
				if (!TextUtils.isEmpty(frags[i])) {
					lang = new Locale(frags[0], frags[i]);
					break;
				}
			}
			// Falls back to the language part alone when no country was found or the locale has no
			// ISO3 language.
			boolean noIso3;
			try {
				noIso3 = (lang == null) || (TextUtils.isEmpty(lang.getISO3Language()));
			} catch (MissingResourceException e) {
				noIso3 = true;
			}
			if (noIso3) {
				lang = new Locale(frags[0]);
			}
		}
		return lang;
	}

}
