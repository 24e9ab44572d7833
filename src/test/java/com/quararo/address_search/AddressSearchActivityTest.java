/*
 * Starts AddressSearchActivity through its companion createIntent and reads back the result it
 * sets before finishing. The tests cover three paths. One searches with the map hidden, first
 * around the driver's last location and then by typed text. One picks the address under the map's
 * centre. When the intent carries an order id and a point number, one checks that the server's
 * route for that order is changed, or that the screen cancels. The map visibility is kept in the
 * app's Preferences, so the After method turns it back on for later tests.
 */
package com.quararo.address_search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.carto.core.MapPos;
import com.carto.projections.EPSG3857;
import com.carto.ui.MapView;
import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.Preferences;
import com.priravik.remote.dto.WaypointResponse;
import com.priravik.remote.dto.WaypointType;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Picking an address for a route point, as a caller starts AddressSearchActivity for its result. */
@RunWith(RobolectricTestRunner.class)
public class AddressSearchActivityTest extends ServerTestBase {

	@After
	public void showTheMapAgain() {
		Preferences.setMapViewVisibile(RuntimeEnvironment.getApplication(), true);
	}

	private static AddressSearchActivity open(int position) {
		// position is the route slot being filled. It comes back as extra_position, which result
		// checks against the same number.
		return Robolectric.buildActivity(AddressSearchActivity.class, AddressSearchActivity.Companion.createIntent(
				RuntimeEnvironment.getApplication(), null, position, true, true)).setup().get();
	}

	/** The names of the results listed. */
	private static String names(SearchListView list) {
		final StringBuilder sb = new StringBuilder();
		for (WaypointResponse item : list.getItems())
			sb.append(sb.length() > 0 ? "|" : "").append(item.getName());
		return sb.toString();
	}

	/** Taps the first result (laid out first, as a frame would). */
	private static void pickFirst(SearchListView list) {
		// The list is measured and laid out first so that child 0 exists to be tapped.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 1080, list.getMeasuredHeight());
		list.getChildAt(0).performClick();
	}

	private static WaypointResponse result(Activity screen, int position) {
		// A result counts only if the screen is finishing with RESULT_OK and hands back the
		// position it was opened with, together with the waypoint under extra_waypoint.
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		final Intent data = shadowOf(screen).getResultIntent();
		assertEquals(position, data.getIntExtra("extra_position", -1));
		return data.getParcelableExtra("extra_waypoint");
	}

	@Test
	public void findsNearTheDriverAndByTextInTheList() throws Exception {
		loginIntent("101", "secret");
		Preferences.setMapViewVisibile(RuntimeEnvironment.getApplication(), false);
		final Location here = new Location("gps");
		here.setLatitude(41.5500);
		here.setLongitude(44.9980);
		// The static lastLocation gives the screen a position to search around before any text is
		// typed. The first list must hold three nearby names.
		DriverApplication.lastLocation = here;

		final AddressSearchActivity screen = open(2);
		final SearchListView list = screen.findViewById(R.id.search_list_view);
		waitFor(() -> !list.isEmpty());
		assertEquals("Central market|Megobroba street|Rustavi hospital", names(list));

		((EditText) screen.findViewById(R.id.search_bar_query)).setText("megobroba 12");
		// Each polling round moves the main looper on by 100 ms, so time-based work on the typed
		// query gets to run between checks.
		waitFor(Duration.ofMillis(100), () -> names(list).equals("Megobroba street 12"));
		pickFirst(list);

		final WaypointResponse picked = result(screen, 2);
		assertEquals("megobroba/12", picked.getKey());
		assertEquals("Megobroba street 12, Rustavi", picked.getAddress());
	}

	@Test
	public void picksThePointUnderTheMapsCentre() throws Exception {
		loginIntent("101", "secret");
		final AddressSearchActivity screen = open(1);
		final MapView map = screen.findViewById(R.id.map_view);
		final TextView address = screen.findViewById(R.id.around_point_address);

		// setFocusPos takes EPSG:3857 coordinates, so the WGS84 point (longitude first in MapPos,
		// then latitude) is projected before the map is moved, with no animation.
		map.setFocusPos(new EPSG3857().fromWgs84(new MapPos(45.0011, 41.5411)), 0);
		waitFor(Duration.ofMillis(100), () -> "Station square, Rustavi".contentEquals(address.getText()));
		assertEquals(45.0011, new EPSG3857().toWgs84(map.getFocusPos()).getX(), 1e-6);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom_content).getVisibility());
		// The last NearAddresses request must carry the centre's latitude, which shows the lookup
		// followed the map's new centre.
		final String asked = lastRequest("NearAddresses").args.get("lat");
		assertEquals(41.5411, Double.parseDouble(asked), 1e-6);

		screen.findViewById(R.id.select_address).performClick();

		final WaypointResponse picked = result(screen, 1);
		assertEquals("station", picked.getKey());
		assertEquals(WaypointType.ENDPOINT, picked.getType());
	}

	/** The screen for an order's route point (the caller gives the order and the point's number). */
	private static AddressSearchActivity openForOrder(String order, String number) {
		// The intent is built for position 0, and orderid and number are added on top. With these
		// extras, a pick must change that order's route on the server.
		final Intent intent = AddressSearchActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), null, 0, true, true);
		intent.putExtra("orderid", order).putExtra("number", number);
		return Robolectric.buildActivity(AddressSearchActivity.class, intent).setup().get();
	}

	@Test
	public void replacesThePointOfTheDriversOrderAndClosesForAnotherOrder() throws Exception {
		loginIntent("102", "qwerty");
		Preferences.setMapViewVisibile(RuntimeEnvironment.getApplication(), false);

		final AddressSearchActivity screen = openForOrder("5002", "1");
		waitFor(() -> screen.findViewById(R.id.search_list_view) != null);
		final SearchListView list = screen.findViewById(R.id.search_list_view);
		((EditText) screen.findViewById(R.id.search_bar_query)).setText("hosp");
		waitFor(Duration.ofMillis(100), () -> names(list).equals("Rustavi hospital"));
		pickFirst(list);
		waitFor(screen::isFinishing);
		// Point number "1" replaced the second entry, so numbers count from 0 and the first point
		// stays.
		assertEquals("[tbilisi/3, hospital]", server.orders.get("5002").points.toString());

		// an order that is not the driver's: the screen closes, cancelled
		final AddressSearchActivity other = openForOrder("5001", "1");
		waitFor(other::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
		// 5001's points are unchanged, so nothing was written for the refused order.
		assertEquals("[megobroba/12, station]", server.orders.get("5001").points.toString());
	}
}
