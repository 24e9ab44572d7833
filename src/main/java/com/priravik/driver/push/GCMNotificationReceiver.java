/*
 * Handles a tap on the push notification by passing its tag to
 * GCMIntentService.onNotificationClick, which opens the message list.
 */
package com.priravik.driver.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMNotificationReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		GCMIntentService.onNotificationClick( 
				context,
				intent.getIntExtra( "tag", 0 )
		);
	}
}
