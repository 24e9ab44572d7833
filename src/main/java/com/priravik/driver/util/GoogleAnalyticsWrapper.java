package com.priravik.driver.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.priravik.driver.R;

import java.io.PrintWriter;
import java.io.StringWriter;

/*
 * Wrapper class that provides GoogleAnalytics statistics
 * 
 */
public final class GoogleAnalyticsWrapper
{

	/**
	 * One tracker is shared by all calls. It is built lazily from the R.xml.analytics
	 * configuration.
	 */
	private static Tracker tracker;

	public static Context mContext;

	/**
	 * getTracker builds the tracker from mContext, so create should run before any tracking. A
	 * repeated call only replaces the stored context.
	 */
	public static void create(Context context)
	{
		mContext = context;
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);
			tracker = analytics.newTracker(R.xml.analytics);

		}
	}
	
	/**
	 * Synchronized so that concurrent first calls build a single tracker.
	 */
	private synchronized static Tracker getTracker() {
		if (tracker == null)
		{
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);
			tracker = analytics.newTracker(R.xml.analytics);
		}
		return tracker;
	}

	/**
	 * Send an analytics how many users use your Android
	 * application page by page. It shows each of the user who
	 * is using your and which page using by that user rather
	 * you act as that users.
	 * 
	 * @param pScreenName
	 *            Represents the name of the application pages.
	 */

	public static void trackScreenName(String pScreenName)
	{
		String screenName = TextUtils.isEmpty(pScreenName) ? "unknown_screen" : pScreenName;
		// The screen name stays set on the shared tracker for later hits. Unlike the other track
		// methods, failures here are not caught.
		getTracker().setScreenName(screenName);
		getTracker().send(new HitBuilders.AppViewBuilder().build());
	}


	/**
	 * Send an events to server which provides how many users interact with your
	 * android applications and how many are non-interactive by means of
	 * action/event.
	 * 
	 * @param category
	 *            Represents the category of an event you are tracking
	 * @param action
	 *            Provides the state of interaction with the event target
	 * @param label
	 *            Represents the product association with the event
	 * @param value
	 *            Represents the Long number of price for products or services
	 *            supports by your android applications
	 */
	public static void trackEvent(String category, String action, String label,
			Long value)
	{

		// Empty arguments get placeholder values so every event carries all fields. A null value
		// is sent as 0.
		String pCategory = TextUtils.isEmpty(category) ? "Unknown_category" : category;
		String pAction = TextUtils.isEmpty(action) ? "Unknown_action" : action;
		String pLabel = TextUtils.isEmpty(label) ? "Unknown_label" : label;
		Long pValue = (value == null) ? 0 : value;
		try {
			HitBuilders.EventBuilder event = new HitBuilders.EventBuilder()
					.setCategory(pCategory) 
					.setAction(pAction) 
					.setLabel(pLabel) 
					.setValue(pValue);
			getTracker().send(event.build());
		} catch (Throwable ex) { }
	}
	
	/**
	 * Tracks an exception.
	 *
	 * @param ex The exception.
	 */
	public static void trackException(final Throwable ex) {
		trackException(Thread.currentThread().getName(), ex);
	}

	/**
	 * Tracks an exception.
	 *
	 * @param threadName The thread name (where exception was generated).
	 * @param ex         The exception.
	 */
	public static void trackException(final String threadName, final Throwable ex) {
		trackException(threadName, ex, false);
	}

	/**
	 * Tracks an exception.
	 *
	 * @param threadName   The thread name (where exception was generated).
	 * @param ex           The exception.
	 * @param fatalFlag    Set to true if action was fatal (finished the app)
	 */
	public static void trackException(final String threadName, final Throwable ex, final boolean fatalFlag) {
		// The description combines the thread name and the full stack trace. Any failure,
		// including a null ex, is swallowed.
		try {
			final StringWriter stringWriter = new StringWriter();
			ex.printStackTrace(new PrintWriter(stringWriter));
			final String stackTrace = stringWriter.toString();

			HitBuilders.ExceptionBuilder builder = new HitBuilders.ExceptionBuilder()
					.setDescription(String.format("threadName:%s\nstackTrace:%s", threadName, stackTrace))
					.setFatal(fatalFlag);
			getTracker().send(builder.build());
		} catch (Throwable e) {
		}
	}
	
}
