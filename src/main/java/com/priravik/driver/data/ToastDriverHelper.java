/*
 * Shows the String result of a driver request as a toast. On success, a blank reply is replaced by
 * the generic success message. On failure the work goes to showError.
 */
package com.priravik.driver.data;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.priravik.driver.R;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.app.IDriverService;
import com.priravik.driver.app.IHelperContext;
import com.priravik.driver.ui.utils.XToast;

public class ToastDriverHelper extends DriverHelper<String> 
{
	public <U extends Activity & IHelperContext> ToastDriverHelper(U context)
	{
		super(context, String.class);
	}
	
	public ToastDriverHelper(IDriverService service) {
		super(service, String.class);
	}

	@Override
	protected void TaskCompleted(String result, EventArgs args) {
		final Application context = mContext;
		
		// Whitespace-only results count as empty, so the user never sees a blank toast.
		if (args.Success)
			XToast.show(context, TextUtils.isEmpty(result) || result.trim().length() <= 0 ? context.getString(R.string.SuccessfullRequest) : result, false);
		else
			showError(args);
	}
}
