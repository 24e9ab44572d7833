/*
 * Checks that an order offer arriving while the preferences screen is in front shows as a single
 * dialog hosted by that screen. The test logs in through openMain, pauses and stops the main
 * screen, waits for the first "Upd" poll and opens PreferencesActivity1. It then marks order 5001
 * as offered to 101 and not yet sent, so that a later poll delivers the offer.
 */
package com.priravik.driver.feature.inapporderoffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;

import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;
import com.priravik.driver.Startup;
import com.priravik.driver.activities.PreferencesActivity1;
import com.priravik.driver.service.DriverService1;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import dispatch.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class InAppOrderOfferInitializerTest extends ServerTestBase {

	/**
	 * Unwraps ContextWrapper layers until it reaches an Activity or a context that is not a
	 * wrapper, since a dialog's context can be a themed wrapper around its activity.
	 */
	private static Context host(Dialog dialog) {
		Context c = dialog.getContext();
		while (c instanceof ContextWrapper && !(c instanceof android.app.Activity))
			c = ((ContextWrapper) c).getBaseContext();
		return c;
	}

	/** An offer that comes while the preferences (a screen with no dialogs of its own) are in front shows over them, once. */
	@Test
	public void anOfferShowsOverTheCurrentActivity() throws Exception {
		Startup.run();
		final DispatchServer.Order o = server.orders.get("5001");
		// Cleared so that no offer arrives before the preferences screen is open.
		o.offeredTo = null;
		openMain("101", "secret", DriverService1.class).pause().stop();
		waitFor(() -> lastRequest("Upd") != null);
		final PreferencesActivity1 prefs = Robolectric.buildActivity(PreferencesActivity1.class).setup().get();

		o.offerSent = false;
		o.offeredTo = "101";
		final String offer = RuntimeEnvironment.getApplication().getString(R.string.MissionOfferExcl);
		waitFor(Duration.ofSeconds(1), () -> dialogText().contains(offer) && dialogText().contains("Station square"));
		assertSame(prefs, host(ShadowDialog.getLatestDialog()));
		// Counts every dialog still showing, so a second offer dialog would fail the test.
		long shown = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()).count();
		assertEquals(1, shown);

		// Accepting sends a "Request" whose id is checked to be 5001.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> lastRequest("Request") != null);
		assertEquals("5001", lastRequest("Request").args.get("id"));
	}
}
