/*
 * Application subclass that reads Preferences1 settings after the base startup.
 */
package com.priravik.driver.app;

public class DriverApplication1 extends DriverApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		Preferences1.read1(this);
	}
}
