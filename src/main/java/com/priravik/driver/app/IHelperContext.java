/*
 * Gives helpers the application and the driver service.
 */
package com.priravik.driver.app;

import android.app.Application;

public interface IHelperContext
{
	Application getApplication();

	IDriverService getDriverService();
}
