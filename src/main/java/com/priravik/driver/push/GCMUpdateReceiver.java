/*
 * Restarts GCM registration, as GCMReRegisterReceiver does, but only when the broadcast's
 * EXTRA_UID matches this app's own UID.
 */
package com.priravik.driver.push;

import android.content.Context;
import android.content.Intent;

public class GCMUpdateReceiver extends GCMReRegisterReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if( intent != null && intent.getIntExtra( Intent.EXTRA_UID, 0 ) == android.os.Process.myUid() )
		{
			super.onReceive(context, intent);
		}
	}
}
