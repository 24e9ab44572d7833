/*
 * GCM broadcast receiver that names GCMService as the intent service to run for incoming GCM
 * intents.
 */
package com.priravik.driver.push;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/** Ресивер Google Cloud Messaging */
public class GCMReceiver extends GCMBroadcastReceiver
{
	@Override
	protected String getGCMIntentServiceClassName(Context context)
	{
		return GCMService.class.getName();
	}
}
