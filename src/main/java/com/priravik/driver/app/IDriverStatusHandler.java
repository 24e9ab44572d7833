/*
 * Callback fired when the driver's status changes.
 */
package com.priravik.driver.app;

public interface IDriverStatusHandler
{
	void onDriverStatus();
}
