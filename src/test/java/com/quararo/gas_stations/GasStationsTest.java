/*
 * Runs the gas-station graph in GraphHostActivity with driver 101 logged in and a position set in
 * DriverApplication.lastLocation. The first test filters and unfilters the station list, then
 * moves the map to check stations near its centre. It then opens a station and picks a pump and a
 * fuel, and checks the sum against the card balance and the litres it converts to. Last, it starts
 * a refuel, confirms it and reads the charge from the server's GasStations. The second test checks
 * the litre limit and the warning shown away from the station, and the server's refusal of a busy
 * pump. The helpers list and names let the waits read the screen's recycler views.
 */
package com.quararo.gas_stations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;
import com.priravik.driver.app.DriverApplication;
import com.quararo.kaspro.cashout.GraphHostActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import adapters.DelegateAdapter;

import com.quararo.gas_stations.logic.GasStation;

import dispatch.GasStations;

/**
 * The gas stations' graph, hosted as the framework hosts a nav graph (no activity of the app names
 * it): stations near the driver and near the map's centre, filters, a station's pumps and fuels,
 * the sum and its checks, the refuel started and confirmed on the fuel card.
 */
@RunWith(RobolectricTestRunner.class)
public class GasStationsTest extends ServerTestBase {

	/**
	 * Waits, with the 100 ms duration given to waitFor, until the view exists, has an adapter with
	 * exactly items entries and at least one child. It then lays the list out so that getChildAt
	 * returns positioned rows that can take clicks.
	 */
	private static RecyclerView list(GraphHostActivity host, int id, int items) throws InterruptedException {
		// An array slot lets the lambda keep the view it found.
		final RecyclerView[] list = new RecyclerView[1];
		waitFor(Duration.ofMillis(100), () -> (list[0] = host.findViewById(id)) != null && list[0].getAdapter() != null
				&& list[0].getAdapter().getItemCount() == items && list[0].getChildCount() > 0);
		// The width is fixed at 1080; AT_MOST 1920 lets the height follow the content, and layout
		// then uses that measured height.
		list[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
		list[0].layout(0, 0, 1080, list[0].getMeasuredHeight());
		return list[0];
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void refuelAtAStationNearByWithTheFuelCard() throws Exception {
		loginIntent("101", "secret");
		final Location here = new Location("gps");
		here.setLatitude(41.5520);
		here.setLongitude(44.9940);
		// The static location is set before the graph opens, so the first station query starts
		// from this point.
		DriverApplication.lastLocation = here;
		final GraphHostActivity host = GraphHostActivity.open(R.navigation.gas_stations_graph);

		// near the driver, nearest first; the filter "Gas" leaves the one station with gas
		waitFor(Duration.ofMillis(100), () -> "Rustavi North|Station square".equals(names(host)));
		// There are five filter chips; index 4, the fifth, is the one the comment above calls
		// "Gas".
		final RecyclerView filters = list(host, R.id.rv_filters, 5);
		filters.getChildAt(4).performClick();
		waitFor(Duration.ofMillis(100), () -> "Station square".equals(names(host)));
		waitFor(Duration.ofMillis(100), () -> host.findViewById(R.id.v_has_selected_filters).getVisibility() == View.VISIBLE);
		// The list is looked up again, and clicking the same chip a second time clears the filter,
		// so both stations return.
		list(host, R.id.rv_filters, 5).getChildAt(4).performClick();
		waitFor(Duration.ofMillis(100), () -> "Rustavi North|Station square".equals(names(host)));

		// the driver moves the map to Batumi: the stations near its centre
		final MapView view = host.findViewById(R.id.v_map);
		// getMapAsync delivers the map through a callback, so it is kept in an array slot and
		// awaited.
		final MapLibreMap[] map = new MapLibreMap[1];
		view.getMapAsync(m -> map[0] = m);
		waitFor(() -> map[0] != null);
		// The camera takes target, zoom 12, tilt 0 and bearing 0; moving it alone is not what the
		// test waits on.
		map[0].moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(41.6500, 41.6400), 12, 0, 0)));
		// Each camera move is followed by a touch down and up at (100, 100), 50 ms apart; the
		// screen's response to that gesture is what brings the stations of the new centre.
		final long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		waitFor(Duration.ofMillis(200), () -> "Batumi port".equals(names(host)));
		// The camera goes back to the driver's own point, and the second touch pair, at t+100 and
		// t+150, follows the first in time.
		map[0].moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(41.5520, 44.9940), 12, 0, 0)));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 100, 0));
		waitFor(Duration.ofMillis(200), () -> "Rustavi North|Station square".equals(names(host)));

		// the station: its pumps (3 does not work), the first pump's fuels
		list(host, R.id.rv_gas_stations, 2).getChildAt(0).performClick();
		final RecyclerView pumps = list(host, R.id.rv_gas_pumps, 3);
		// The third pump's row is disabled, matching the pump that does not work.
		assertFalse(pumps.getChildAt(2).isEnabled());
		// The card balance shown starts with 120.00, the same as the server balance checked after
		// the start.
		assertTrue(((TextView) host.findViewById(R.id.tv_virtual_card_balance)).getText().toString().startsWith("120.00"));
		pumps.getChildAt(0).performClick();
		final RecyclerView fuels = list(host, R.id.rv_fuel_types, 2);
		// The sum field stays hidden until a fuel is chosen.
		assertEquals(View.GONE, host.findViewById(R.id.til_sum).getVisibility());
		fuels.getChildAt(0).performClick();
		waitFor(Duration.ofMillis(50), () -> host.findViewById(R.id.til_sum).getVisibility() == View.VISIBLE);

		// the sum: more than the card holds is refused; 31 at 3.10 is 10 litres
		final EditText sum = host.findViewById(R.id.set_sum);
		final View start = host.findViewById(R.id.btn_start_refueling);
		// 200 is more than the 120 on the card, so the field shows an error and start is disabled.
		sum.setText("200");
		assertNotNull(((TextInputLayout) host.findViewById(R.id.til_sum)).getError());
		assertFalse(start.isEnabled());
		sum.setText("31");
		// 31 / 3.10 = 10, shown with two decimals as "10.00".
		assertEquals("10.00", ((EditText) host.findViewById(R.id.net_liters)).getText().toString());
		assertTrue(start.isEnabled());
		start.performClick();

		// the refuel started: confirmed when done, the sum leaves the card
		final GasStations gas = server.gasStations;
		waitFor(() -> !gas.refuels.isEmpty());
		waitFor(Duration.ofMillis(100), () -> host.findViewById(R.id.btn_confirm_refuel) != null && host.findViewById(R.id.btn_confirm_refuel).isEnabled());
		// r1 is the refuel this start created; its sum is 31, compared within 1e-9 because it is a
		// double.
		assertEquals(31.0, gas.refuels.get("r1").sum, 1e-9);
		// Starting does not charge the card; the balance is still 120 until the refuel is
		// confirmed.
		assertEquals(120.0, gas.balances.get("101"), 1e-9);
		host.findViewById(R.id.btn_confirm_refuel).performClick();
		// The confirm button opens an AppCompat dialog, and its positive button sends the
		// confirmation.
		final androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The confirmation marks r1 "done", and the confirm button becomes disabled.
		waitFor(Duration.ofMillis(100), () -> "done".equals(gas.refuels.get("r1").status) && !host.findViewById(R.id.btn_confirm_refuel).isEnabled());
		// 120 − 31 = 89 leaves the card once the refuel is confirmed.
		assertEquals(89.0, gas.balances.get("101"), 1e-9);
	}

	/** The names of the stations listed. */
	private static String names(GraphHostActivity host) {
		// Returns null until the list exists with a DelegateAdapter, so the string equals checks
		// in the waits fail quietly instead of throwing.
		final RecyclerView list = host.findViewById(R.id.rv_gas_stations);
		if (list == null || !(list.getAdapter() instanceof DelegateAdapter))
			return null;
		final StringBuilder sb = new StringBuilder();
		for (Object item : ((DelegateAdapter) list.getAdapter()).getItems())
			sb.append(sb.length() > 0 ? "|" : "").append(((GasStation) item).getName());
		return sb.toString();
	}

	@Test
	public void checksTheLitresAsksAwayFromTheStationAndSaysWhyTheServerRefuses() throws Exception {
		loginIntent("101", "secret");
		final Location batumi = new Location("gps");
		batumi.setLatitude(41.6500);
		batumi.setLongitude(41.6400);
		// The driver is in Batumi, far from gs1, whose coordinates are passed below; this is what
		// triggers the warning.
		DriverApplication.lastLocation = batumi;
		final GasStations gas = server.gasStations;
		// Seeds, under the server's lock, a refuel r0 by driver 201 already on pump p1 of gs1, and
		// a balance of 1000 so that the sum never limits the litres.
		synchronized (server) {
			gas.refuels.put("r0", new GasStations.Refuel("r0", "201", "gs1", "p1", "ai95", 10, 31));
			gas.balances.put("101", 1000.0);
		}
		final GraphHostActivity host = GraphHostActivity.open(R.navigation.gas_stations_graph);
		waitFor(Duration.ofMillis(100), () -> "Batumi port".equals(names(host)));
		// GraphHostActivity made its NavHostFragment the primary navigation fragment, so it is
		// found here.
		final NavHostFragment nav = (NavHostFragment) host.getSupportFragmentManager().getPrimaryNavigationFragment();
		// The map near Batumi lists only Batumi port, so the test navigates straight to gs1's
		// details with its name and position.
		nav.getNavController().navigate(com.quararo.gas_stations.map.GasStationsMapFragmentDirections.INSTANCE
				.actionToStationDetails("gs1", "Rustavi North", "11", 41.552f, 44.994f));
		list(host, R.id.rv_gas_pumps, 3).getChildAt(0).performClick();
		list(host, R.id.rv_fuel_types, 2).getChildAt(0).performClick();

		// more than 100 litres is refused; 5 litres at 3.10 is 15.50
		final EditText liters = host.findViewById(R.id.net_liters);
		final View start = host.findViewById(R.id.btn_start_refueling);
		// 101 litres is above the 100-litre limit, so the litres field errors and start is
		// disabled.
		liters.setText("101");
		assertNotNull(((TextInputLayout) host.findViewById(R.id.til_liters)).getError());
		assertFalse(start.isEnabled());
		liters.setText("5");
		// 5 × 3.10 = 15.50, written back into the sum field.
		assertEquals("15.50", ((EditText) host.findViewById(R.id.set_sum)).getText().toString());
		assertTrue(start.isEnabled());

		// away from the station the driver is asked first; the server refuses the busy pump
		start.performClick();
		// Starting away from the station opens this question before anything is sent.
		final androidx.appcompat.app.AlertDialog warning = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("You do not seem to be at this station. Refuel anyway?",
				((TextView) warning.findViewById(android.R.id.message)).getText().toString());
		// Only r0 exists while the question is open.
		assertEquals(1, gas.refuels.size());
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(Duration.ofMillis(100), () -> host.findViewById(R.id.snackbar_text) != null);
		// The server refuses because r0 already holds pump p1, and its reason is shown in a
		// snackbar.
		assertEquals("Pump 1 is busy", ((TextView) host.findViewById(R.id.snackbar_text)).getText().toString());
		// No refuel was added, and start is enabled again so the driver can retry.
		assertEquals(1, gas.refuels.size());
		assertTrue(start.isEnabled());
	}
}
