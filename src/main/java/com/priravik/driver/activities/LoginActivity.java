/*
 * Login screen for the driver app. When the class loads it refuses to run if an override server
 * URL is set, loads several classes through their stub calls, and installs the action bar title
 * factory. On creation it posts a start of the update service, but only when the application is
 * neither stopping nor already launched.
 */
package com.priravik.driver.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.StaticValues;
import com.priravik.driver.app.UpdateService;
import com.priravik.driver.push.GCMService;
import com.priravik.driver.service.DriverService1;
import com.priravik.driver.ui.activities.LoginActivityBase;
import com.priravik.driver.ui.utils.XToast;
import com.priravik.driver.util.XHandler;
import com.priravik.driver.widget.PriravikActionBarTitleFactory;
import com.priravik.driver.widgets.PriravikActionBar;
import com.priravik.driver3.R;

public class LoginActivity extends LoginActivityBase {

	static {
		if (!TextUtils.isEmpty(StaticValues.OVERRIDE_SERVER_URL)) {
			throw new RuntimeException("override server url is present, stupid!");
		}
		
		DriverService1.stub();

		UpdateService.stub();

		// Loading PreferencesActivity1 runs its static block, which stores that subclass in the
		// inherited clazz field.
		PreferencesActivity1.stub();

		GCMService.stub1();

		PriravikActionBar.titleFactory = new PriravikActionBarTitleFactory();
	}

	public LoginActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!DriverApplication.isStopping && !DriverApplication.isLaunched) {
			// The start is posted rather than run inline, and any failure is shown as a toast
			// instead of ending the activity.
			XHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						getApplicationContext().startService(new Intent(LoginActivity.this, UpdateService.class));
					} catch (Throwable e) {
						XToast.show(LoginActivity.this, R.string.CanNotStartUpdateService, false);
					}
				}
			});
		}
	}

}
