/*
 * Stand-in for com.google.android.gms.analytics.HitBuilders (play-services-analytics, served by
 * no registry here). Only the builders the app calls; they build the hit's parameter map.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Each builder's constructor puts its hit type under "&t", setters chain through set to add
 * parameters, and build returns a copy of the map.
 */
public class HitBuilders {

	protected static class HitBuilder<T extends HitBuilder<T>> {
		private final Map<String, String> params = new HashMap<String, String>();

		@SuppressWarnings("unchecked")
		protected T set(String name, String value) {
			params.put(name, value);
			return (T) this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(params);
		}
	}

	public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
		public AppViewBuilder() {
			set("&t", "screenview");
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder() {
			set("&t", "event");
		}

		public EventBuilder setCategory(String category) {
			return set("&ec", category);
		}

		public EventBuilder setAction(String action) {
			return set("&ea", action);
		}

		public EventBuilder setLabel(String label) {
			return set("&el", label);
		}

		public EventBuilder setValue(long value) {
			return set("&ev", Long.toString(value));
		}
	}

	public static class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {
		public ExceptionBuilder() {
			set("&t", "exception");
		}

		public ExceptionBuilder setDescription(String description) {
			return set("&exd", description);
		}

		public ExceptionBuilder setFatal(boolean fatal) {
			return set("&exf", fatal ? "1" : "0");
		}
	}

}
