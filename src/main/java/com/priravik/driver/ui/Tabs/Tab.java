package com.priravik.driver.ui.Tabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import com.priravik.driver.R;
import com.priravik.driver.app.IDriverService;
import com.priravik.driver.app.IDriverStatusHandler;
import com.priravik.driver.app.IHelperContext;
import com.priravik.driver.app.StaticValues;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.ui.activities.BaseActivity;
import com.priravik.driver.ui.interfaces.IDialogContext;
import com.priravik.driver.ui.interfaces.IMainActivity;
import com.priravik.driver.ui.utils.XToast;
import com.priravik.driver.util.GoogleAnalyticsWrapper;
import com.priravik.driver.widgets.PriravikActionBar;

/**
 * Base of the main screen's tabs. The tab's layout is inflated into the container given by the
 * host; the host shows the tab by making that container visible and drives the lifecycle.
 */
public abstract class Tab<T extends Activity & IMainActivity, V extends View> implements IHelperContext, IDialogContext, IDriverStatusHandler, StaticValues {

	protected final T mContext;
	// Null when the layout could not be inflated; the tab then does nothing.
	protected V mView;
	protected boolean isDestroyed;

	protected Tab(T context, V view) {
		mContext = context;
		try {
			context.getLayoutInflater().inflate(getLayoutResource(), (android.view.ViewGroup) view, true);
			mView = view;
		} catch (OutOfMemoryError e) {
			GoogleAnalyticsWrapper.trackException(e);
			context.outOfMemory();
		} catch (Throwable t) {
			GoogleAnalyticsWrapper.trackException(t);
			context.onInflateError();
		}
	}

	protected abstract int getLayoutResource();

	public void onDestroy() {
		isDestroyed = true;
	}

	public void onPause() {
	}

	public void onResume(boolean firstCall) {
	}

	public void onConfigurationChaged(Configuration newConfig) {
	}

	@Override
	public void onDriverStatus() {
	}

	protected void indicate(boolean error, boolean serverFault) {
		indicate(true, error, serverFault);
	}

	/**
	 * Blinks the tab's no-connection or server-fault view (ids noconnection and serverfault).
	 */
	protected void indicate(boolean animate, boolean error, boolean serverFault) {
		if (mView != null)
			BaseActivity.indicate(mContext, animate, mView.findViewById(R.id.noconnection), mView.findViewById(R.id.serverfault), error, serverFault, R.string.ConnectionErrorText, R.string.ServerFaultIndicatorText);
	}

	/**
	 * The bar's progress belongs to the tab whose key is its tag ("info", "zones", "orders", "chat").
	 */
	protected void setProgressVisibility(boolean visible, String tabTag) {
		PriravikActionBar bar = mContext.getRealActionBar();
		if (bar != null && tabTag.equals(bar.getTag()))
			bar.setProgressVisibility(visible);
	}

	public void registerHelper(DriverHelper helper) {
		mContext.registerHelper(helper);
	}

	public void unregisterHelper(DriverHelper helper) {
		mContext.unregisterHelper(helper);
	}

	@Override
	public IDriverService getDriverService() {
		return mContext.getDriverService();
	}

	@Override
	public Application getApplication() {
		return mContext.getApplication();
	}

	@Override
	public void continueShowingDialogs() {
		mContext.continueShowingDialogs();
	}

	@Override
	public void setDialog(AlertDialog dialog) {
		mContext.setDialog(dialog);
	}

	@Override
	public void hideCurrentDialog() {
		mContext.hideCurrentDialog();
	}

	protected boolean tryToStartActivity(Class<?> cls) {
		return tryToStartActivity(new Intent(mContext, cls));
	}

	protected boolean tryToStartActivity(Intent intent) {
		try {
			mContext.startActivity(intent);
			return true;
		} catch (Throwable t) {
			GoogleAnalyticsWrapper.trackException(t);
			XToast.show(mContext, R.string.ErrorTryAgain, false);
		}
		return false;
	}

	protected SharedPreferences getPrefs() {
		return mContext.getPrefs();
	}

	protected Resources getResources() {
		return mContext.getResources();
	}

	protected Resources.Theme getTheme() {
		return mContext.getTheme();
	}

	protected Object getSystemService(String name) {
		return mContext.getSystemService(name);
	}

	protected String getString(int resId) {
		return mContext.getString(resId);
	}

	protected String getString(int resId, Object... args) {
		return mContext.getString(resId, args);
	}

	protected class ContinueShowingDialogsClick implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			continueShowingDialogs();
		}
	}

	protected class ContinueShowingDialogsCancel implements DialogInterface.OnCancelListener {
		@Override
		public void onCancel(DialogInterface dialog) {
			continueShowingDialogs();
		}
	}
}
