/*
 * Robolectric tests that drive the order screens, mostly opened from the info tab, against a
 * DispatchServer whose state the tests read and set directly. Each test seeds an order on the
 * server, logs in, opens a screen through an info button or the actions menu, fills its fields and
 * clicks. It then checks both the request the app sent and the server's state afterwards. Replies
 * arrive asynchronously, so results are polled with waitFor rather than read at once. Several
 * tests rebuild the activity with recreate to check that typed values and the open screen survive
 * a restart.
 */
package com.priravik.driver.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.priravik.driver.OrderTestBase;
import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.responses.KeyValueResponse;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import dispatch.DispatchServer;

/** The order's screens, opened from the info tab: complete, extras, delay, route, cancel, rate, chat, money. */
@RunWith(RobolectricTestRunner.class)
public class OrderScreensTest extends OrderTestBase {

	/**
	 * Builds a GPS location stamped with the present on both the wall clock and the
	 * elapsed-realtime clock, so it carries a current time on either one.
	 */
	private static Location gps(double lat, double lon) {
		final Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return l;
	}

	/**
	 * Looks the field up under the screen's whole window, not only its content view, before typing
	 * into it.
	 */
	private static void type(Activity screen, int id, String text) {
		field(screen.getWindow().getDecorView(), id).setText(text);
	}

	@Test
	public void completeWithTheLengthSendsTheTrackAndCloses() throws Exception {
		final DispatchServer.Order o = order("MISSION_DO", true);
		// The order's type is changed on the server before login, so the first data the app
		// receives already carries it.
		o.type = "1";
		login("102", "qwerty");
		// Records a tracked point at 41.55, 44.99 for the ids "102" and "5002"; the OrderRoute
		// request checked below must end its lat array with this latitude.
		ApplicationContext.track(main, "102", "5002", gps(41.55, 44.99), System.currentTimeMillis(), SystemClock.elapsedRealtime());
		tap(R.id.info_action_button, R.string.CompleteCaps);
		// Completing asks for confirmation first, and the completion screen opens only after the
		// warning dialog is accepted.
		ok(main.getString(R.string.CompleteWarningMsg));
		final CompleteOrderActivity screen = view(CompleteOrderActivity.class, main);
		type(screen, R.id.Length, "5");
		screen.findViewById(R.id.Update).performClick();
		// Update sends the typed length of 5 for a new price, and the price field shows 12.00 only
		// after the reply, hence the wait.
		waitFor(() -> "12.00".equals(((TextView) screen.findViewById(R.id.Price)).getText().toString()));
		screen.findViewById(R.id.Complete).performClick();
		// An ignored_warning of "1" records that the driver went past the warning accepted above.
		assertEquals("1", request("Completed").args.get("ignored_warning"));
		// The route body is JSON whose lat array ends with the tracked 41.55, followed by the lon
		// array.
		assertTrue(request("OrderRoute").body.matches("\\{\"lat\":\\[.*41\\.55\\],\"lon\":.*"));
		waitFor(screen::isFinishing);
		// Once the screen has closed, the server has closed the order and brought the driver's
		// balance to -16.70.
		assertEquals("completed", o.closed);
		assertEquals(-16.70, server.drivers.get("102").balance, 0.001);
	}

	@Test
	public void aTypedPriceStaysWhenTheScreenIsRestored() throws Exception {
		order("MISSION_DO", true);
		login("102", "qwerty");
		tap(R.id.info_action_button, R.string.CompleteCaps);
		ok(main.getString(R.string.CompleteWarningMsg));
		// Built through a controller rather than view() so that the same activity can be recreated
		// below, as after a configuration change.
		final ActivityController<CompleteOrderActivity> controller =
				Robolectric.buildActivity(CompleteOrderActivity.class, started(CompleteOrderActivity.class, main)).setup();
		type(controller.get(), R.id.Price, "20.00");
		// recreate destroys the activity and builds a new one from its saved state; the typed
		// 20.00 has to come back through that state.
		final CompleteOrderActivity screen = controller.recreate().get();
		// two polls later the screen has had the first one's data
		final DispatchServer.Request poll = lastRequest("Upd");
		// Each wait compares by reference against the Upd request seen before it, so it ends only
		// once a newer poll is recorded; each wait is capped at 5 seconds.
		waitFor(Duration.ofSeconds(5), () -> lastRequest("Upd") != poll);
		final DispatchServer.Request next = lastRequest("Upd");
		waitFor(Duration.ofSeconds(5), () -> lastRequest("Upd") != next);
		// The poll data that arrived after the recreate must not overwrite the price typed before
		// it.
		assertEquals("20.00", ((TextView) screen.findViewById(R.id.Price)).getText().toString());
	}

	@Test
	public void extrasOfTheOrder() throws Exception {
		Preferences.moreTabInfoButtons = 1;
		final DispatchServer.Order o = order("MISSION_DO", true);
		o.type = "1";
		login("102", "qwerty");
		tap(R.id.info_action20_button, R.string.AddPricesCaps);
		final EditAddPricesActivity screen = view(EditAddPricesActivity.class, main);
		// The luggage field stays disabled until the screen has its data, so the test waits for it
		// to take input before typing.
		waitFor(() -> screen.findViewById(R.id.luggage).isEnabled());
		type(screen, R.id.luggage, "2");
		screen.findViewById(R.id.update).performClick();
		// Advances the main looper's clock by 500 ms so that work posted with a delay by the
		// update click gets to run.
		shadowOf(screen.getMainLooper()).idleFor(Duration.ofMillis(500));
		// With 2 pieces of luggage, the server's order total comes to 10.0.
		waitFor(() -> o.luggage == 2);
		assertEquals(10.0, o.total, 0.001);
	}

	@Test
	public void arrivalDelay() throws Exception {
		Preferences.moreTabInfoButtons = 1;
		final DispatchServer.Order o = order("MISSION_START", true);
		login("102", "qwerty");
		tap(R.id.info_action22_button, R.string.ArrivalTimeCaps);
		final EditDelayActivity screen = view(EditDelayActivity.class, main);
		type(screen, R.id.delay, "7");
		screen.findViewById(R.id.extend).performClick();
		waitFor(screen::isFinishing);
		// driveEnd is in epoch seconds, so 7 minutes means 420 s past now, with 5 s allowed for
		// the round trip.
		assertEquals(7 * 60, o.driveEnd - System.currentTimeMillis() / 1000, 5);
	}

	@Test
	public void anArrivalDelayOfNoMinutesIsRefused() throws Exception {
		Preferences.moreTabInfoButtons = 1;
		final DispatchServer.Order o = order("MISSION_START", true);
		login("102", "qwerty");
		tap(R.id.info_action22_button, R.string.ArrivalTimeCaps);
		final EditDelayActivity screen = view(EditDelayActivity.class, main);
		type(screen, R.id.delay, "0");
		screen.findViewById(R.id.extend).performClick();
		// The screen closes even though the value is refused; the toast and the server's driveEnd
		// still at 0 show that no delay was applied.
		waitFor(screen::isFinishing);
		assertEquals("The delay can be 1 to 120 min", toast());
		assertEquals(0, o.driveEnd);
	}

	@Test
	public void theTimePricedOrderAsksForItsLength() throws Exception {
		// Driver 101's order 5001 is the time-priced case, so completing it shows the length
		// container.
		order("5001", "101", "MISSION_DO", true);
		login("101", "secret");
		tap(R.id.info_action_button, R.string.CompleteCaps);
		ok(main.getString(R.string.CompleteWarningMsg));
		final CompleteOrderActivity screen = view(CompleteOrderActivity.class, main);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.LengthContainer).getVisibility());
	}

	@Test
	public void editTheRouteWithATypedAddress() throws Exception {
		final DispatchServer.Order o = order("MISSION_DO", true);
		login("102", "qwerty");
		tap(R.id.info_action2_button, R.string.ActionsCaps);
		pick(R.string.EditOrder);
		pick(R.string.Route);
		final EditPointsActivity points = view(EditPointsActivity.class, main);
		// The route list starts with the order's two points, and the plus action is clicked only
		// once both are shown.
		waitFor(() -> ((ListView) points.findViewById(R.id.listview)).getAdapter().getCount() == 2);
		clickAction(points, R.drawable.ic_action_plus);
		// The plus action starts the autocomplete screen for a result, and the test builds that
		// screen itself from the intent that was started.
		final Intent add = started(EditPointsAutocompleteActivity.class, points);
		final EditPointsAutocompleteActivity search = Robolectric.buildActivity(EditPointsAutocompleteActivity.class, add).setup().get();
		type(search, R.id.search, "hospital");
		final ListView found = search.findViewById(R.id.list);
		waitFor(() -> found.getAdapter().getCount() == 1);
		// Picking the single match finishes the search screen at once with its result.
		shadowOf(found).performItemClick(0);
		assertTrue(search.isFinishing());
		// Hands the search's result intent back to the route screen, as the platform would deliver
		// it.
		shadowOf(points).receiveResult(add, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		clickAction(points, R.drawable.ic_action_save);
		// The saved route joins the points' keys with |, with the new hospital last, giving the
		// three points the order holds after the save.
		assertEquals("tbilisi/3|market|hospital", request("ReplaceHardwayEx").args.get("hardway"));
		waitFor(points::isFinishing);
		assertEquals(3, o.points.size());
	}

	@Test
	public void addTheAddressHereWithItsHouse() throws Exception {
		order("MISSION_DO", true);
		login("102", "qwerty");
		// Sets the last known location before the screen opens, so the first near-address lookup
		// uses 41.548, 44.995, where Megobroba street comes first.
		DriverApplication.lastLocation = gps(41.548, 44.995);
		tap(R.id.info_action2_button, R.string.ActionsCaps);
		pick(R.string.EditOrder);
		pick(R.string.AddCurrentAddress);
		final EditPointsAutocompleteActivity near = view(EditPointsAutocompleteActivity.class, main);
		final ListView list = near.findViewById(R.id.list);
		assertEquals("Megobroba street", ((KeyValueResponse) list.getAdapter().getItem(0)).d);
		// a fresh fix asks again for the addresses near it: the market is the nearest now
		shadowOf((LocationManager) near.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(gps(41.5505, 44.998));
		waitFor(() -> "Central market".equals(((KeyValueResponse) list.getAdapter().getItem(0)).d));
		// Exactly two lookups are expected: one for the first location and one for the simulated
		// one.
		assertEquals(2, server.requests.stream().filter(r -> r.command.equals("GetNearAddresses")).count());
		// The list is reordered after the second lookup, so the street's position is searched for
		// rather than assumed.
		int street = 0;
		while (!"Megobroba street".equals(((KeyValueResponse) list.getAdapter().getItem(street)).d))
			street++;
		shadowOf(list).performItemClick(street);
		waitFor(() -> dialogText().contains(near.getString(R.string.TypeHouseNumberCln)));
		// Types house 7 into the latest alert dialog's input before confirming it.
		field(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), 0).setText("7");
		ok(near.getString(R.string.TypeHouseNumberCln));
		waitFor(near::isFinishing);
		// started() yields the intent the screen sent on to EditPointsActivity; its "result" extra
		// is the chosen point, with house 7 appended to both key and text.
		final KeyValueResponse point = started(EditPointsActivity.class, near).getParcelableExtra("result");
		assertEquals("megobroba/7", point.k);
		assertEquals("Megobroba street 7", point.v);
	}

	/** Opened with the addresses near the driver and a text: the text's reply comes while the search field is hidden. */
	@Test
	public void theSearchShownLaterLooksForTheText() throws Exception {
		login("102", "qwerty");
		final Intent intent = new Intent(main, EditPointsAutocompleteActivity.class).putExtra("text", "hospital")
				.putExtra("points_extra", new KeyValueResponse[]{new KeyValueResponse("megobroba", "Megobroba street", null)});
		final EditPointsAutocompleteActivity near = Robolectric.buildActivity(EditPointsAutocompleteActivity.class, intent).setup().get();
		// Waits until helpers is set and empty, the state expected once the reply for "hospital"
		// has come while the search field is hidden.
		waitFor(() -> near.helpers != null && near.helpers.isEmpty());
		// Showing the search makes the screen look for the stored text again, so the first item
		// becomes the hospital entry.
		clickAction(near, R.drawable.ic_action_search);
		final ListView found = near.findViewById(R.id.list);
		waitFor(() -> "hospital".equals(((KeyValueResponse) found.getAdapter().getItem(0)).k));
	}

	@Test
	public void cancelTheOrderWithAReason() throws Exception {
		final DispatchServer.Order o = order("MISSION_START", true);
		login("102", "qwerty");
		tap(R.id.info_action2_button, R.string.ActionsCaps);
		pick(R.string.CancelOrder);
		final CancelOrderActivity screen = view(CancelOrderActivity.class, main);
		screen.findViewById(R.id.send).performClick();
		// No reason is chosen, so the first one is sent as "1".
		assertEquals("1", request("OrderCancel").args.get("reason"));
		// The server's reply is shown in a dialog, and the screen finishes only after it is
		// confirmed.
		ok("The order is cancelled: The client did not come out");
		assertTrue(screen.isFinishing());
		assertEquals("cancelled", o.closed);
		// Cancelling puts the driver back to EMPTY on the server.
		assertEquals("EMPTY", server.drivers.get("102").status);
	}

	@Test
	public void rateTheClientAfterTheOrder() throws Exception {
		final DispatchServer.Order o = order("EMPTY", true);
		// Marks the order completed on the server while the driver is EMPTY, as after a finished
		// ride.
		o.closed = "completed";
		login("102", "qwerty");
		// The screen is started directly with the order's key and text in a KeyValueResponse,
		// without going through the info tab.
		final Intent intent = new Intent(main, RateClientActivity.class).putExtra("order", new KeyValueResponse("5002", o.text, null));
		final ActivityController<RateClientActivity> controller = Robolectric.buildActivity(RateClientActivity.class, intent).setup();
		// Recreated right after setup to check that the screen survives a restart without
		// finishing.
		final RateClientActivity screen = controller.recreate().get();
		assertFalse(screen.isFinishing());
		// Runs the pending main-looper tasks before the views are touched.
		shadowOf(screen.getMainLooper()).idle();
		((android.widget.RadioButton) screen.findViewById(R.id.Good)).setChecked(true);
		final ViewGroup tags = screen.findViewById(R.id.PositiveCheckBoxes);
		// Tags are found by their shown text among the group's children, and children that are not
		// checkboxes are skipped.
		for (int i = 0; i < tags.getChildCount(); i++)
			if (tags.getChildAt(i) instanceof CheckBox && "Polite".contentEquals(((CheckBox) tags.getChildAt(i)).getText()))
				((CheckBox) tags.getChildAt(i)).setChecked(true);
		screen.findViewById(R.id.send).performClick();
		final DispatchServer.Request review = request("OrderReview");
		assertEquals("1", review.args.get("like"));
		// The good rating is sent as like=1, and the Polite tag is sent in lower case as the key
		// "polite".
		assertEquals("polite", review.args.get("keys"));
		waitFor(screen::isFinishing);
		assertEquals(106, shadowOf(screen).getResultCode());
	}

	@Test
	public void operatorChatOfTheOrder() throws Exception {
		order("MISSION_START", true);
		login("102", "qwerty");
		tap(R.id.info_action2_button, R.string.ActionsCaps);
		pick(R.string.OperRequest);
		pick(R.string.Message);
		final OperMessageActivity chat = view(OperMessageActivity.class, main);
		final ListView list = chat.findViewById(R.id.list);
		// The chat history loads asynchronously; its count is taken once it is there, so the sent
		// message has to add a row to it.
		waitFor(() -> list.getAdapter().getCount() > 0);
		final int count = list.getAdapter().getCount();
		type(chat, R.id.text, "On my way");
		chat.findViewById(R.id.send).performClick();
		assertEquals("On my way", request("Msg").args.get("text"));
		// The list grows past the earlier count once the new message is listed.
		waitFor(() -> list.getAdapter().getCount() > count);
	}

	@Test
	public void moneyToTheClient() throws Exception {
		order("MISSION_DO", true);
		// A balance of 20 leaves room for the transfer of 5, which brings it to 15.
		server.drivers.get("102").balance = 20;
		login("102", "qwerty");
		tap(R.id.info_action2_button, R.string.ActionsCaps);
		pick(R.string.MoneyTransferCli);
		final MoneyTransferCliActivity screen = Robolectric.buildActivity(MoneyTransferCliActivity.class,
				started(MoneyTransferCliActivity.class, main)).setup().recreate().get();
		assertFalse(screen.isFinishing());
		type(screen, R.id.data, "5");
		screen.findViewById(R.id.send).performClick();
		assertEquals("5", request("MoneyTransferCli").args.get("sum"));
		waitFor(() -> server.drivers.get("102").balance == 15);
		// After a transfer is sent, the sum field is cleared.
		waitFor(() -> ((TextView) screen.findViewById(R.id.data)).length() == 0);
	}
}
