/*
 * Tests EditRouteActivity on order 5002 of driver 102, launched through Launcher.start and built
 * from the intent that call starts. rows reads the addresses from the list's layout manager, press
 * answers dialogs by their text, and route reads the server's points for 5002. The tests cover
 * adding a point from AddressSearchActivity's result, removing, dragging, replacing, back with or
 * without saving, going on to CompleteOrderActivity, and the server refusing a route. route
 * returns the server's own list, so route().add before open changes what the screen loads.
 */
package com.quararo.edit_route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.ui.activities.CompleteOrderActivity;
import com.priravik.remote.dto.WaypointResponse;
import com.priravik.remote.dto.WaypointType;
import com.quararo.address_search.AddressSearchActivity;
import com.quararo.address_search.SearchListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Editing the route of the driver's current order (EditRouteActivity, started by its Launcher.start):
 * points added from the address search, removed, dragged, saved on the stand-in; the order's completion after it.
 */
@RunWith(RobolectricTestRunner.class)
public class EditRouteActivityTest extends ServerTestBase {

	/** the main looper moved on a frame each round: the list lays its rows out on frames */
	private static final Duration FRAME = Duration.ofMillis(20);

	@After
	public void showTheMapAgain() {
		Preferences.setMapViewVisibile(RuntimeEnvironment.getApplication(), true);
	}

	/** Driver 102 on the order 5002 (the order the driver service keeps as current), the screen opened as Launcher.start starts it. */
	private boolean loggedIn;

	/**
	 * JUnit builds a new instance for each test, so loggedIn makes each test log in once even when
	 * it opens the screen several times, as backAsksAboutUnsavedChanges does.
	 */
	private EditRouteActivity open(String order, boolean canCompleteOrder) throws Exception {
		if (!loggedIn)
			loginIntent("102", "qwerty");
		loggedIn = true;
		// The order is set on the static ApplicationContext before the start, which lets the last
		// test point the screen at 5001.
		ApplicationContext.currentOrderId = order;
		final Application app = RuntimeEnvironment.getApplication();
		// Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, which the check
		// below expects. The recorded intent is then used to build the activity.
		EditRouteActivity.Launcher.start(app, true, canCompleteOrder);
		final Intent intent = shadowOf(app).getNextStartedActivity();
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		final EditRouteActivity screen = Robolectric.buildActivity(EditRouteActivity.class, intent).setup().get();
		// the screens started so far (recorded also as started for a result) are not the screen's own
		while (shadowOf(screen).getNextStartedActivityForResult() != null)
			;
		return screen;
	}

	private static RecyclerView list(Activity screen) {
		return screen.findViewById(R.id.addresses_list);
	}

	private static View row(Activity screen, int position) {
		// findViewByPosition gives null for a position that is not laid out.
		return list(screen).getLayoutManager().findViewByPosition(position);
	}

	/** The rows' addresses, in the list's order. */
	private static List<String> rows(Activity screen) {
		final List<String> names = new ArrayList<>();
		for (int i = 0; i < list(screen).getAdapter().getItemCount(); i++) {
			final View row = row(screen, i);
			// A position without a laid-out row adds null, so waitForRows keeps waiting until each
			// row is bound, e.g. a newly added third address.
			names.add(row == null ? null : ((TextView) row.findViewById(R.id.text_view)).getText().toString());
		}
		return names;
	}

	private static void waitForRows(Activity screen, String... names) throws InterruptedException {
		// Each round moves the main looper by FRAME so added or moved rows get laid out. The names
		// must match in both order and count.
		waitFor(FRAME, () -> rows(screen).equals(List.of(names)));
	}

	/** Presses the button of the dialog shown with the text. */
	private static void press(String text, int button) throws InterruptedException {
		// The wait matches the dialog's text before pressing, so an earlier dialog is never
		// answered by mistake.
		waitFor(FRAME, () -> dialogText().contains(text));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
	}

	private List<String> route() {
		return server.orders.get("5002").points;
	}

	@Test
	public void addsAPointFromTheAddressSearch() throws Exception {
		final EditRouteActivity screen = open("5002", false);
		waitForRows(screen, "Tbilisi highway 3", "Central market");
		// With canCompleteOrder false and nothing changed, saving must be disabled and the
		// description hidden.
		assertFalse(screen.findViewById(R.id.save_button).isEnabled());
		assertEquals(View.GONE, screen.findViewById(R.id.description_view).getVisibility());

		screen.findViewById(R.id.add_mark_button).performClick();
		final ShadowActivity.IntentForResult search = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(AddressSearchActivity.class.getName(), search.intent.getComponent().getClassName());
		// A new point is asked for with position -1, while replacing a point passes its index.
		assertEquals(-1, search.intent.getIntExtra("extra_position", 0));

		// the search, as the list shows it, picks the hospital
		Preferences.setMapViewVisibile(RuntimeEnvironment.getApplication(), false);
		final AddressSearchActivity searchScreen = Robolectric.buildActivity(AddressSearchActivity.class, search.intent).setup().get();
		final SearchListView found = searchScreen.findViewById(R.id.search_list_view);
		((EditText) searchScreen.findViewById(R.id.search_bar_query)).setText("hosp");
		waitFor(Duration.ofMillis(100), () -> found.getItems().size() == 1 && "hospital".equals(found.getItems().get(0).getKey()));
		found.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
		found.layout(0, 0, 1080, found.getMeasuredHeight());
		found.getChildAt(0).performClick();
		assertTrue(searchScreen.isFinishing());
		// The search screen's result code and intent are delivered to the route screen by hand, as
		// the system would on return.
		shadowOf(screen).receiveResult(search.intent, shadowOf(searchScreen).getResultCode(), shadowOf(searchScreen).getResultIntent());

		waitForRows(screen, "Tbilisi highway 3", "Central market", "Rustavi hospital, Rustavi");
		// the former end is a point on the way now: its row joins the next one
		waitFor(FRAME, () -> row(screen, 1).findViewById(R.id.bottom_divider).getVisibility() == View.VISIBLE);
		assertTrue(screen.findViewById(R.id.save_button).isEnabled());
		screen.findViewById(R.id.save_button).performClick();
		waitFor(screen::isFinishing);
		// The row shows the search result's address "Rustavi hospital, Rustavi", while the saved
		// route stores its key "hospital".
		assertEquals(List.of("tbilisi/3", "market", "hospital"), route());
	}

	@Test
	public void removesAPointButNotTheStart() throws Exception {
		route().add("hospital");
		final EditRouteActivity screen = open("5002", false);
		waitForRows(screen, "Tbilisi highway 3", "Central market", "Rustavi hospital");
		// The first row hides its remove button, so the start cannot be removed.
		assertEquals(View.GONE, row(screen, 0).findViewById(R.id.address_remove_button).getVisibility());

		row(screen, 1).findViewById(R.id.address_remove_button).performClick();
		press("Remove this point from the route?", DialogInterface.BUTTON_POSITIVE);
		waitForRows(screen, "Tbilisi highway 3", "Rustavi hospital");

		screen.findViewById(R.id.save_button).performClick();
		waitFor(screen::isFinishing);
		assertEquals(List.of("tbilisi/3", "hospital"), route());
	}

	@Test
	public void reordersByDragWithTheStartFirst() throws Exception {
		route().add("hospital");
		final EditRouteActivity screen = open("5002", false);
		waitForRows(screen, "Tbilisi highway 3", "Central market", "Rustavi hospital");
		final RecyclerView list = list(screen);
		final ItemTouchHelper.Callback drag = dragCallback(list);
		final RecyclerView.ViewHolder start = list.findViewHolderForAdapterPosition(0), market = list.findViewHolderForAdapterPosition(1),
				hospital = list.findViewHolderForAdapterPosition(2);
		// the start is not dragged, and nothing is dropped before it
		assertEquals(0, drag.getMovementFlags(list, start));
		assertFalse(drag.onMove(list, hospital, start));

		// The drag starts on the market row, and moving it onto the hospital's place must be
		// accepted and swap the two.
		drag.onSelectedChanged(market, ItemTouchHelper.ACTION_STATE_DRAG);
		assertTrue(drag.onMove(list, market, hospital));
		waitForRows(screen, "Tbilisi highway 3", "Rustavi hospital", "Central market");
		// clearView ends the drag as a release would.
		drag.clearView(list, market);
		// dropped, the rows show their new places: the market ends the route
		waitFor(FRAME, () -> row(screen, 2).findViewById(R.id.bottom_divider).getVisibility() == View.INVISIBLE
				&& row(screen, 1).findViewById(R.id.bottom_divider).getVisibility() == View.VISIBLE);

		screen.findViewById(R.id.save_button).performClick();
		waitFor(screen::isFinishing);
		assertEquals(List.of("tbilisi/3", "hospital", "market"), route());
	}

	@Test
	public void goesOnToCompleteTheOrderWhereAllowed() throws Exception {
		final EditRouteActivity screen = open("5002", true);
		waitForRows(screen, "Tbilisi highway 3", "Central market");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.description_view).getVisibility());
		// the route as it is may be confirmed: nothing is sent, the completion follows
		assertTrue(screen.findViewById(R.id.save_button).isEnabled());
		screen.findViewById(R.id.save_button).performClick();
		assertEquals(CompleteOrderActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
		assertNull(lastRequest("ReplaceHardwayEx"));
	}

	@Test
	public void backAsksAboutUnsavedChanges() throws Exception {
		route().add("hospital");
		final EditRouteActivity unchanged = open("5002", false);
		waitForRows(unchanged, "Tbilisi highway 3", "Central market", "Rustavi hospital");
		// With nothing changed, back finishes at once with no dialog.
		unchanged.onBackPressed();
		assertTrue(unchanged.isFinishing());

		final EditRouteActivity discarded = open("5002", false);
		waitForRows(discarded, "Tbilisi highway 3", "Central market", "Rustavi hospital");
		row(discarded, 2).findViewById(R.id.address_remove_button).performClick();
		press("Remove this point from the route?", DialogInterface.BUTTON_POSITIVE);
		waitForRows(discarded, "Tbilisi highway 3", "Central market");
		// the new end ends the route
		waitFor(FRAME, () -> row(discarded, 1).findViewById(R.id.bottom_divider).getVisibility() == View.INVISIBLE);
		discarded.onBackPressed();
		// The negative button discards the edit, so the server's route keeps all three points.
		press("The route has changed", DialogInterface.BUTTON_NEGATIVE);
		waitFor(discarded::isFinishing);
		assertEquals(List.of("tbilisi/3", "market", "hospital"), route());

		final EditRouteActivity kept = open("5002", false);
		waitForRows(kept, "Tbilisi highway 3", "Central market", "Rustavi hospital");
		row(kept, 1).findViewById(R.id.address_remove_button).performClick();
		press("Remove this point from the route?", DialogInterface.BUTTON_POSITIVE);
		waitForRows(kept, "Tbilisi highway 3", "Rustavi hospital");
		kept.onBackPressed();
		// The positive button saves before closing, so the market is gone on the server.
		press("The route has changed", DialogInterface.BUTTON_POSITIVE);
		waitFor(kept::isFinishing);
		assertEquals(List.of("tbilisi/3", "hospital"), route());
	}

	@Test
	public void replacesAPointButNotTheStartAndRefusesAnAddressWithoutItsPlace() throws Exception {
		final EditRouteActivity screen = open("5002", false);
		waitForRows(screen, "Tbilisi highway 3", "Central market");
		row(screen, 0).performClick();
		// Tapping the start opens no search, so the start cannot be replaced.
		assertNull(shadowOf(screen).getNextStartedActivity());

		row(screen, 1).performClick();
		final ShadowActivity.IntentForResult search = shadowOf(screen).getNextStartedActivityForResult();
		// Replacing hands the search the row's index and its current waypoint, here the market.
		assertEquals(1, search.intent.getIntExtra("extra_position", -1));
		assertEquals("market", ((WaypointResponse) search.intent.getParcelableExtra("extra_waypoint")).getKey());

		// a city has no place on the route
		final WaypointResponse city = new WaypointResponse(WaypointType.CITY, "Rustavi", "Rustavi", "", 1, null, null, null, 0);
		// A hand-made CITY waypoint is delivered directly as the result. The screen must refuse it
		// with a dialog and keep the market.
		shadowOf(screen).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("extra_waypoint", city).putExtra("extra_position", 1));
		press("This address cannot be a point of the route", DialogInterface.BUTTON_POSITIVE);
		waitForRows(screen, "Tbilisi highway 3", "Central market");

		row(screen, 1).performClick();
		final ShadowActivity.IntentForResult again = shadowOf(screen).getNextStartedActivityForResult();
		final WaypointResponse station = new WaypointResponse(WaypointType.ENDPOINT, "Station square", "Station square", "", 1, null, null, "station", 0);
		// An ENDPOINT waypoint is accepted in the market's slot, and the saved route then ends
		// with station.
		shadowOf(screen).receiveResult(again.intent, Activity.RESULT_OK, new Intent().putExtra("extra_waypoint", station).putExtra("extra_position", 1));
		waitForRows(screen, "Tbilisi highway 3", "Station square");
		screen.findViewById(R.id.save_button).performClick();
		waitFor(screen::isFinishing);
		assertEquals(List.of("tbilisi/3", "station"), route());
	}

	@Test
	public void showsTheServersRefusalAndClosesForAnOrderNotTheDrivers() throws Exception {
		final EditRouteActivity screen = open("5002", false);
		waitForRows(screen, "Tbilisi highway 3", "Central market");
		row(screen, 1).findViewById(R.id.address_remove_button).performClick();
		press("Remove this point from the route?", DialogInterface.BUTTON_POSITIVE);
		// Removing the only other point leaves the start alone. The server refuses that on save
		// with the dialog text below, while the screen stays open and the route is unchanged.
		waitForRows(screen, "Tbilisi highway 3");
		screen.findViewById(R.id.save_button).performClick();
		waitFor(FRAME, () -> dialogText().contains("The route needs a start and a destination"));
		assertFalse(screen.isFinishing());
		assertEquals(List.of("tbilisi/3", "market"), route());

		// the order 5001 is offered to another driver
		final EditRouteActivity other = open("5001", false);
		// For 5001 the screen finishes by itself, without any tap.
		waitFor(other::isFinishing);
	}
}
