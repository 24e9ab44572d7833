/*
 * Builds a cancelable alert dialog with Yes and No buttons and shows it only through tryToShow.
 * The resource-id constructors resolve their strings and delegate to the CharSequence constructor,
 * and a null listener is replaced by a CancelDialogOnClick instance. tryToShow turns a
 * BadTokenException into the checked Dead exception and returns null for any other failure.
 */
package com.priravik.driver.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.view.WindowManager;

import com.priravik.driver.R;
import com.priravik.driver.ui.utils.Compat;
import com.priravik.driver.ui.utils.XDialog;
import com.priravik.driver.util.CancelDialogOnClick;

public class SimpleDialogBuilder extends AlertDialog.Builder {
	
	/**
	 * Checked wrapper around the BadTokenException from tryToShow, so callers must handle it.
	 */
	public static class Dead extends Exception {
		public Dead(Throwable t) {
			super(t);
		}
	}

	public SimpleDialogBuilder(
			Context context,
			int titleResId, int messageResId,
			OnClickListener buttonListener) {
		// A title id of 0 means no title; the message id is always resolved. This constructor
		// passes null as the cancel listener, so the default one is used.
		this(
			context,
			titleResId == 0? null : context.getString(titleResId),
			context.getString(messageResId),
			buttonListener,
			null);
	}
	
	public SimpleDialogBuilder(
			Context context,
			int titleResId, int messageResId,
			OnClickListener okListener,
			OnClickListener cancelListener) {
		this(
			context,
			titleResId == 0? null : context.getString(titleResId),
			context.getString(messageResId),
			okListener,
			cancelListener);
	}
	
	public SimpleDialogBuilder(
			Context context,
			CharSequence title, CharSequence message,
			OnClickListener okListener,
			OnClickListener cancelListener) {
		super(context);
		setCancelable(true);
		if (title != null)
			setTitle(title);
		setMessage(message);
		if (okListener == null) okListener = new CancelDialogOnClick();
		if (cancelListener == null) cancelListener = new CancelDialogOnClick();
		Compat.setPositiveButton(this, R.string.Yes, okListener);
		Compat.setNegativeButton(this, R.string.No, cancelListener);
	}

	/**
	 * Returns the subclass type so chained calls keep access to tryToShow.
	 */
	@Override
	public SimpleDialogBuilder setCancelable(boolean cancelable) {
		super.setCancelable(cancelable);
		return this;
	}

	/**
	 * Prefer {@link SimpleDialogBuilder#tryToShow()} to this
	 */
	@Override
	public AlertDialog show() {
		// Always throws, so every dialog from this builder is shown through tryToShow.
		throw new UnsupportedOperationException("call tryToShow instead");
	}
	
	public AlertDialog tryToShow() throws Dead {
		AlertDialog d = null;
		try {
			d = super.show();
			XDialog.setTypeface(d);
			XDialog.setHWAccel(d);
		} catch (WindowManager.BadTokenException e) {
			throw new Dead(e);
		} catch (Throwable tt) {
			d = null;
		}
		return d;
	}

}
