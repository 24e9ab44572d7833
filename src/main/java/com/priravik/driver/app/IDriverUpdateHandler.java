/*
 * Receives update results and requests to start tracking or show itself.
 */
package com.priravik.driver.app;

public interface IDriverUpdateHandler
{
	void onUpdateDataReceived(EventArgs res);

	void tryToStartTrackingAlarm();
	void tryToShowSelf();
}
