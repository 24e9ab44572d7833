/*
 * Checks that the main window's keep-screen-on flag follows the current order. With the preference
 * off, the flag is set while order 5002 is current. It is cleared once the order has no driver and
 * the current order id becomes empty.
 */
package com.priravik.driver.feature.keepscreenon;


import android.view.WindowManager;

import com.priravik.driver.OrderTestBase;
import com.priravik.driver.Startup;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.Preferences;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dispatch.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class KeepScreenOnInitializerTest extends OrderTestBase {

	private boolean keptOn() {
		return (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void theScreenIsKeptOnWhileAnOrderIsCurrent() throws Exception {
		Preferences.keepScreenOn = false;
		Startup.run();
		final DispatchServer.Order o = order("MISSION_START", true);
		login("102", "qwerty");
		waitFor(Duration.ofSeconds(1), () -> "5002".equals(ApplicationContext.currentOrderId) && keptOn());

		o.driver = null;
		waitFor(Duration.ofSeconds(1), () -> "".equals(ApplicationContext.currentOrderId) && !keptOn());
	}
}
