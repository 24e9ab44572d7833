/*
 * Stand-in for com.google.android.gcm.GCMBroadcastReceiver of the legacy GCM client library
 * (gcm.jar, served by no registry). It hands each GCM intent it receives to the app's intent
 * service, named by getGCMIntentServiceClassName.
 */
package com.google.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		final Intent service = new Intent(intent);
		service.setClassName(context, getGCMIntentServiceClassName(context));
		context.startService(service);
		if (isOrderedBroadcast())
			setResult(Activity.RESULT_OK, null, null);
	}

	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}

}
