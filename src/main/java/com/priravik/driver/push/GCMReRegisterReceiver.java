package com.priravik.driver.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Asks the service to register again by setting registerOnCreate before starting it. Start
 * failures are ignored.
 */
public class GCMReRegisterReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		GCMIntentService.registerOnCreate = true;
		// In a fresh process clazz is set only once GCMService has loaded.
		GCMService.stub1();
		
		try
		{
			Intent serviceIntent = new Intent(context, GCMIntentService.clazz);
			context.startService(serviceIntent);
		}
		catch(Throwable e)
		{
		}
	}
}
