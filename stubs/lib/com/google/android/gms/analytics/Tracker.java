/*
 * Stand-in for com.google.android.gms.analytics.Tracker (play-services-analytics, served by no
 * registry here). Only the members the app calls; hits are dropped.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	Tracker() {
	}

	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> params) {
	}

}
