/*
 * Covers the main screen after login: tab switching, the status and balance shown in the title, an
 * offered order, an assigned order accepted with a feed time, a dispatcher message and three menu
 * entries. Each test logs in with a callsign whose server state sets up its case, then waits on
 * the UI or on the server's request log. withoutTheMap runs before each test so that no map
 * storage warning shows ahead of the dialogs waited for.
 */
package com.priravik.driver.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;
import com.priravik.driver.activities.PreferencesActivity1;
import com.priravik.driver.app.Preferences;

import java.time.Duration;

import dispatch.DispatchServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTestBase {

	/** No map on the info tab: lacking an SD card for its tiles, the app would warn first, ahead of the dialogs waited for. */
	@Before
	public void withoutTheMap() {
		Preferences.visibileMapView = false;
	}

	@Test
	public void afterLoginTheMainScreenShowsItsTabs() throws Exception {
		final MainActivity activity = login("201", "sea");
		final int[] containers = {R.id.tab_info, R.id.tab_zones, R.id.tab_orders, R.id.tab_chat};
		final int[] buttons = {R.id.tab_button_info, R.id.tab_button_zones, R.id.tab_button_orders, R.id.tab_button_chat};
		final String[] tags = {"info", "zones", "orders", "chat"};
		// The order 1, 2, 3, 0 first moves away from the info tab and ends back on it, so each tab
		// is selected from another one.
		for (int tab : new int[]{1, 2, 3, 0}) {
			activity.findViewById(buttons[tab]).performClick();
			for (int i = 0; i < containers.length; i++) {
				// In each pass only the chosen tab's container is visible and only its button is
				// selected.
				assertEquals(tags[tab] + " " + i, i == tab ? View.VISIBLE : View.GONE, activity.findViewById(containers[i]).getVisibility());
				assertEquals(tags[tab] + " " + i, i == tab, activity.findViewById(buttons[i]).isSelected());
			}
			// The action bar's tag names the tab it serves.
			assertEquals(tags[tab], activity.findViewById(R.id.actionbar).getTag());
		}
	}

	@Test
	public void pollShowsStatusAndBalanceAndTheirChanges() throws Exception {
		final MainActivity activity = login("201", "sea");
		final String inHome = activity.getString(R.string.StatusInHome);
		// Driver 201 starts at home with a balance of 0.00.
		waitFor(() -> title(activity).contains(inHome) && title(activity).contains("0.00"));

		server.drivers.get("201").status = "EMPTY";
		server.drivers.get("201").balance = 12.5;
		// the next poll comes a period after the last reply, whenever that came
		final String empty = activity.getString(R.string.StatusEmpty);
		// The longer one-second wait covers the time until the next poll.
		waitFor(Duration.ofSeconds(1), () -> title(activity).contains(empty) && title(activity).contains("12.50"));
	}

	@Test
	public void anOfferPopsUpAndRequestAsksForIt() throws Exception {
		login("101", "secret");
		final String offer = RuntimeEnvironment.getApplication().getString(R.string.MissionOfferExcl);
		waitFor(() -> dialogText().contains(offer) && dialogText().contains("Station square"));

		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> lastRequest("Request") != null);
		// 5001 is the order offered to 101.
		assertEquals("5001", lastRequest("Request").args.get("id"));
		waitFor(() -> "101".equals(server.orders.get("5001").driver));
	}

	@Test
	public void anAssignedOrderIsAcceptedWithAFeedTimeAndShownOnTheInfoTab() throws Exception {
		final MainActivity activity = login("102", "qwerty");
		waitFor(() -> dialog() != null && dialogText().contains("Central market"));

		final View time2 = dialog().findViewById(R.id.time2);
		// time2 shows 10 minutes, the value later sent as minutes.
		assertTrue(((TextView) time2).getText().toString().contains("10"));
		// the accept and the poll it forces reach the server together: whichever is answered first,
		// the info tab shows the accepted order without waiting for the next regular poll
		final DispatchServer.Request poll = lastRequest("Upd");
		synchronized (server) {
			time2.performClick();
			// The condition lastRequest("Upd") != poll becomes true only once a new Upd has been
			// logged after the click.
			waitFor(() -> lastRequest("OrderAccept") != null && lastRequest("Upd") != poll);
		}
		waitFor(() -> server.orders.get("5002").accepted);
		// The third action button hides once the order is accepted.
		waitFor(() -> activity.findViewById(R.id.info_action3_button).getVisibility() == View.GONE);
		assertEquals("10", lastRequest("OrderAccept").args.get("minutes"));
		assertEquals("5002", lastRequest("OrderAccept").args.get("id"));
		waitFor(() -> ((TextView) activity.findViewById(R.id.info_order)).getText().toString().contains("Central market"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_info).getVisibility());
	}

	@Test
	public void aDispatcherMessagePopsUpAndCloses() throws Exception {
		login("201", "sea");
		waitFor(() -> dialogText().contains("Please call the office after the shift"));

		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the dialog's dismissal take effect before isShowing is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void theMainMenuOpensItsThreeScreens() throws Exception {
		final MainActivity activity = login("201", "sea");
		final int[] items = {R.id.menu_transfer, R.id.menu_profile, R.id.menu_preferences};
		final Class<?>[] screens = {MoneyTransferActivity.class, ProfileActivity.class, PreferencesActivity1.class};
		for (int i = 0; i < items.length; i++) {
			assertTrue(shadowOf(activity).clickMenuItem(items[i]));
			// getNextStartedActivity removes the intent it returns, so each pass reads the screen
			// its own item started.
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
