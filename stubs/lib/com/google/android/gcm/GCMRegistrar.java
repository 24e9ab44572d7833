/*
 * Stand-in for com.google.android.gcm.GCMRegistrar of the legacy GCM client library (gcm.jar,
 * served by no registry). There is no Google push service here: register() makes a token locally
 * and delivers it to the app's own GCM receiver as a REGISTRATION intent, the way the service
 * would answer; the token is kept like the library kept it.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8)
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
	}

	/**
	 * Fails when no receiver of the app takes the GCM intents.
	 */
	public static void checkManifest(Context context) {
		final Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION).setPackage(context.getPackageName());
		if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty())
			throw new IllegalStateException("No receiver for action " + GCMBaseIntentService.ACTION_REGISTRATION);
	}

	public static void register(Context context, String... senderIds) {
		String id = getRegistrationId(context);
		if (id.length() == 0)
			id = UUID.randomUUID().toString();
		context.sendBroadcast(new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
			.setPackage(context.getPackageName())
			.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, id));
	}

	/**
	 * The stored registration id, or "" when there is none.
	 */
	public static String getRegistrationId(Context context) {
		return getPrefs(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String id) {
		getPrefs(context).edit().putString(PROPERTY_REG_ID, id).commit();
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

}
