/*
 * Checks that a DriverHelper request made with a stale token logs in again. An anonymous subclass
 * asks for the city list with the callsign, password and token "stale" saved, and records the
 * EventArgs given to TaskCompleted. The test then waits until the server's session for 101 equals
 * the newly saved token.
 */
package com.priravik.driver.data;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.priravik.driver.ServerTestBase;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.app.IDriverService;
import com.priravik.driver.app.IHelperContext;
import com.priravik.driver.responses.CityResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DriverHelperTest extends ServerTestBase {

	@Test
	public void forgottenSessionLogsInAgainWithTheSavedCredentials() throws Exception {
		prefs().edit().putString("callsign", "101").putString("password", "secret").putString("token", "stale").commit();
		final EventArgs[] reply = new EventArgs[1];
		new DriverHelper<CityResponse[]>(new IHelperContext() {
			@Override
			public Application getApplication() {
				return RuntimeEnvironment.getApplication();
			}

			@Override
			public IDriverService getDriverService() {
				return null;
			}
		}, CityResponse[].class) {
			@Override
			protected void TaskCompleted(CityResponse[] result, EventArgs args) {
				reply[0] = args;
				showError(args);
			}
		}.Cities();

		// Requiring both a server session and a match with prefs rules out the old "stale" value
		// still being in place.
		waitFor(() -> server.sessionOf("101") != null && server.sessionOf("101").equals(prefs().getString("token", null)));
		assertTrue(reply[0].NeedReauth);
		assertNotEquals("stale", prefs().getString("token", null));
	}
}
