/*
 * Sets the package manager's install source for the app's own package, with the same initiating
 * and installing package. It then runs Startup and waits on the InstallSourceStore taken from the
 * AppComponent until an installer is recorded, expecting the package given.
 */
package com.quararo.analytics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.priravik.driver.Startup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import di.AppComponent;
import locator.ComponentLocator;
import store.InstallSourceStore;

@RunWith(RobolectricTestRunner.class)
public class InstallSourceInitializerTest {

	@Test
	public void theInstallSourceIsRecordedAtStart() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.android.vending", "com.android.vending");
		Startup.run();
		final InstallSourceStore store = ((AppComponent) ComponentLocator.get(app)).getInstallSourceStore();
		Startup.await(() -> store.recordedInstaller() != null);
		assertEquals("com.android.vending", store.recordedInstaller());
	}
}
