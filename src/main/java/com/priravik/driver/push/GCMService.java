/*
 * Concrete GCM service. Its static initializer supplies the service class and the activity that
 * shows tapped messages.
 */
package com.priravik.driver.push;

import com.priravik.driver.ui.activities.NotificationsActivity;

/** Сервис Google Cloud Messaging */
public class GCMService extends GCMIntentService
{
	static
	{
		clazz = GCMService.class;
		activityClass = NotificationsActivity.class;
	}

	public static void stub1()
	{
	}
}
