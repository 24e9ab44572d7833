/*
 * Points the inherited static clazz at this class when it loads, and titles toasts with the
 * organization name or, when that is empty, a string resource.
 */
package com.priravik.driver.service;

import android.text.TextUtils;

import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver3.R;

public class DriverService1 extends DriverService {

	static {
		clazz = DriverService1.class;
	}

	public static void stub(){}

	@Override
	protected String getToastTitle() {
		return TextUtils.isEmpty(ApplicationContext.organizationName) ? getString(R.string.PriravikDriver) : ApplicationContext.organizationName;
	}

}
