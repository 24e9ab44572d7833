/*
 * Stand-in for com.google.android.gms.analytics.GoogleAnalytics (play-services-analytics, served
 * by no registry here). Only the members the app calls; nothing is recorded or sent.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	public Tracker newTracker(int configResId) {
		return new Tracker();
	}

}
