package com.priravik.driver.util;

import android.content.DialogInterface;

/*
 * onClick listener that calls dialog cancel method on click event
 * 
 */
public class CancelDialogOnClick implements android.content.DialogInterface.OnClickListener
{

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any exception from cancel is swallowed, so a click never propagates an error to the
		// caller.
		try {
			dialog.cancel();
		} catch (Throwable ex) {
		}
	}

}
