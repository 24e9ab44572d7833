/*
 * Adds to the toast behaviour by asking the driver service to refresh after a successful request.
 */
package com.priravik.driver.data;

import android.app.Activity;

import com.priravik.driver.app.EventArgs;
import com.priravik.driver.app.IDriverService;
import com.priravik.driver.app.IHelperContext;

public class ToastUpdateDriverHelper extends ToastDriverHelper
{

	public <U extends Activity & IHelperContext> ToastUpdateDriverHelper(U context)
	{
		super(context);
	}
	
	public ToastUpdateDriverHelper(IDriverService service) {
		super(service);
	}

	@Override
	protected void TaskCompleted(String result, EventArgs args) {
		// The toast or error is shown first, and the update is requested only on success.
		super.TaskCompleted(result, args);
		
		if (args.Success)
		{
			// When the reference yields no service, the refresh is skipped silently.
			final IDriverService service = mServiceRef.get();
			if (service != null)
				service.forceUpdate();
		}
	}
}
