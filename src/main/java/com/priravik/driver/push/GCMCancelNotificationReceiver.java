/*
 * Handles a dismissed push notification by passing the tag it carries to
 * GCMIntentService.clearNotifications, which empties the queued messages.
 */
package com.priravik.driver.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMCancelNotificationReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		GCMIntentService.clearNotifications( 
				context,
				intent.getIntExtra( "tag", 0 )
		);
	}
}
