/*
 * Drives the main screen's zones and orders tabs, a zone's orders screen, the zone-change screens
 * and the zone manager through Robolectric, as driver 103. Each test sets the server's orders or
 * driver status first and then logs in through the overridden login, so the running driver service
 * is a SoundsService whose sound ids can be checked. Clicks that open a screen do not launch it:
 * each test takes the started intent, builds that activity with Robolectric, and hands its result
 * back to the parent with receiveResult, in the order a device would deliver it.
 */
package com.priravik.driver.ui.Tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.responses.ZoneResponse;
import com.priravik.driver.service.DriverService1;
import com.priravik.driver.ui.activities.MainActivity;
import com.priravik.driver.ui.activities.OrderActivity;
import com.priravik.driver.ui.activities.OrdersActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.ui.activities.ChangeZoneActivity;
import com.priravik.driver.ui.activities.ManageZonesActivity;
import com.priravik.driver.ui.activities.SubzonesActivity;
import com.priravik.driver.widgets.PriravikActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The zones and orders tabs and the orders of a zone, against the stand-in's zones (data/zones.txt). */
@RunWith(RobolectricTestRunner.class)
public class ZonesTest extends ServerTestBase {

	/** The driver service, noting the sound events it is asked to play. */
	public static class SoundsService extends DriverService1 {
		/**
		 * Keeps every requested sound id in call order; the list is synchronized so an add from
		 * the thread that fires the sound and the test's contains do not interfere.
		 */
		public final List<Integer> sounds = Collections.synchronizedList(new ArrayList<>());

		@Override
		public void fireSoundEvent(int soundId, boolean loop) {
			// The id is recorded before the real handler runs, so it is noted even if super
			// throws.
			sounds.add(soundId);
			super.fireSoundEvent(soundId, loop);
		}
	}

	/** Logs in with the driver service that notes the sounds. */
	@Override
	protected MainActivity login(String callsign, String password) throws Exception {
		// openMain is given SoundsService.class so that the service behind the base's service
		// field is a SoundsService; the second test casts it on that basis.
		return openMain(callsign, password, SoundsService.class).get();
	}

	/**
	 * Each tab has its own view with id listview, so the search starts from the tab's container;
	 * looking it up from the activity could return another tab's list.
	 */
	private static ListView list(Activity activity, int tab) {
		return (ListView) activity.findViewById(tab).findViewById(R.id.listview);
	}

	private static void click(ListView list, int position) {
		// The row is built fresh from the adapter, so no layout pass is needed to get a child
		// view; the position is passed as the item id as well.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void theZonesAndOrdersTabsShowTheCountersAndCacheTheLists() throws Exception {
		final MainActivity main = login("103", "zones");
		main.findViewById(R.id.tab_button_zones).performClick();
		final ListView zones = list(main, R.id.tab_zones);
		// The second condition waits for Center's count to reach the server's 2, so the assertions
		// below do not read a list still showing earlier data.
		waitFor(() -> zones.getCount() == 3 && "2".equals(((ZoneResponse) zones.getItemAtPosition(0)).orders));

		// Center: two waiting orders (one urgent, one of the driver's tariff), two drivers in its queue
		final ZoneResponse center = (ZoneResponse) zones.getItemAtPosition(0);
		assertEquals("Center", center.name);
		assertEquals("2", center.drivers);
		assertTrue(center.hasUrgent && center.hasMyTariff);
		final ZoneResponse station = (ZoneResponse) zones.getItemAtPosition(1);
		assertEquals("1", station.orders);
		assertEquals("1", station.drivers);
		// The adapter's row shows the same name and driver count as the response object behind it.
		assertEquals("Center", ((TextView) zones.getAdapter().getView(0, null, zones).findViewById(R.id.name)).getText().toString());
		assertEquals("2", ((TextView) zones.getAdapter().getView(0, null, zones).findViewById(R.id.drivers)).getText().toString());
		// The zones reply is kept in preferences under zones, with the names in quotes.
		assertTrue(prefs().getString("zones", "").contains("\"Railway station\""));

		// the orders tab: all orders, the urgent ones, the driver's tariff, then the zones
		main.findViewById(R.id.tab_button_orders).performClick();
		final ListView orders = list(main, R.id.tab_orders);
		// Six rows: All orders, Urgent, the driver's tariff and the three zones; the first holds
		// 3, matching Center's 2 plus Railway station's 1.
		waitFor(() -> orders.getCount() == 6 && "3".equals(((ZoneResponse) orders.getItemAtPosition(0)).orders));
		assertEquals("Urgent", ((ZoneResponse) orders.getItemAtPosition(1)).name);
		assertEquals("1", ((ZoneResponse) orders.getItemAtPosition(1)).orders);
		// Position 2 is the driver's tariff row, with 2 orders.
		assertEquals("2", ((ZoneResponse) orders.getItemAtPosition(2)).orders);
		assertTrue(prefs().getString("orders", "").contains("\"All orders\""));
	}

	@Test
	public void aZoneListsItsOrdersRingsOnANewOneAndTheDriverAsksForIt() throws Exception {
		// the urgent order is offered to another driver for now
		server.orders.get("6002").offeredTo = "301";
		final MainActivity main = login("103", "zones");
		main.findViewById(R.id.tab_button_zones).performClick();
		final ListView zones = list(main, R.id.tab_zones);
		// With order 6002 offered to 301, Center shows 1 order instead of the 2 of the first test.
		waitFor(() -> zones.getCount() == 3 && "1".equals(((ZoneResponse) zones.getItemAtPosition(0)).orders));
		click(zones, 0);
		// The intent main started for OrdersActivity; Robolectric does not launch it, so the next
		// line builds the screen from it.
		final Intent open = started(OrdersActivity.class, main);

		final ActivityController<OrdersActivity> controller = Robolectric.buildActivity(OrdersActivity.class, open).setup();
		final ListView orders = (ListView) controller.get().findViewById(R.id.listview);
		waitFor(() -> orders.getCount() == 1);
		assertEquals("Freedom square 3 → Railway station", ((KeyValueResponse) orders.getItemAtPosition(0)).v);

		// the other driver lets it go: the next poll brings it, with the new-order sound
		server.orders.get("6002").offeredTo = null;
		// Pausing and resuming the screen is what the test relies on to bring the next poll,
		// without waiting for a timer.
		controller.pause().resume();
		waitFor(() -> orders.getCount() == 2);
		// Sound id 6 is the one expected for the newly listed order.
		assertTrue(((SoundsService) service).sounds.contains(6));

		click(orders, 1);
		final Intent view = started(OrderActivity.class, controller.get());
		// Zone 11 is Center, the zone whose list was opened; the saved order in the last test maps
		// 12 to Railway station, 11 to Center and 13 to Industrial.
		assertEquals("11", view.getStringExtra("zone"));
		final OrderActivity order = Robolectric.buildActivity(OrderActivity.class, view).setup().get();
		assertTrue(((TextView) order.findViewById(R.id.order)).getText().toString().contains("Cinema → Tbilisi airport\n35.00, comfort"));
		order.findViewById(R.id.send).performClick();
		// Sending asks for the order: the test passes once the server records 103 as its driver
		// and the order screen closes.
		waitFor(() -> "103".equals(server.orders.get("6002").driver) && order.isFinishing());
	}

	@Test
	public void startingTheShiftByGpsTakesTheNearestSubzoneToTheServer() throws Exception {
		final MainActivity main = login("103", "zones");
		// IN_HOME is awaited so that changeZone runs as starting a shift from home.
		waitFor(() -> "IN_HOME".equals(ApplicationContext.currentDriverStatus));
		// With GPS enabled, the change screen waits for a fix before it lists nearby subzones.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		main.changeZone(false);
		final Intent open = started(ChangeZoneActivity.class, main);
		final ChangeZoneActivity change = Robolectric.buildActivity(ChangeZoneActivity.class, open).setup().get();
		final ListView list = (ListView) change.findViewById(R.id.listview);
		assertEquals(2, list.getCount()); // History, All zones; the subzones wait for a fix

		// a fix by the railway station
		final Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(41.5379);
		fix.setLongitude(44.9797);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		// The fix goes to the change screen's LocationManager, the one that screen listens on.
		shadowOf((LocationManager) change.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Three subzones arrive after the two fixed rows, taking the count from 2 to 5 and putting
		// the nearest one at position 2.
		waitFor(() -> list.getCount() == 5);
		assertEquals("Station square", ((KeyValueResponse) list.getItemAtPosition(2)).v);

		click(list, 2);
		// 100 is the result code the change screen sets for a chosen zone; main reacts only when
		// it is handed that code through receiveResult.
		assertEquals(100, shadowOf(change).getResultCode());
		shadowOf(main).receiveResult(open, 100, shadowOf(change).getResultIntent());
		waitFor(() -> "EMPTY".equals(server.drivers.get("103").status));
		// Subzone 121 is the one sent in ChangeZone, after which the server has moved 103 to EMPTY
		// and the toast reports its queue place.
		assertEquals("121", lastRequest("ChangeZone").args.get("id"));
		waitFor(() -> "You are number 2 in the queue of Station square".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void relocatingThroughAZoneAndItsSubzonesKeepsTheChoiceInTheHistory() throws Exception {
		// Starting as EMPTY makes this a relocation; GPS is turned off below so the list shows the
		// zones rather than subzones near a fix.
		server.drivers.get("103").status = "EMPTY";
		final MainActivity main = login("103", "zones");
		waitFor(() -> "EMPTY".equals(ApplicationContext.currentDriverStatus));
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		main.changeZone(false);
		final Intent open = started(ChangeZoneActivity.class, main);
		final ChangeZoneActivity change = Robolectric.buildActivity(ChangeZoneActivity.class, open).setup().get();
		final ListView list = (ListView) change.findViewById(R.id.listview);
		waitFor(() -> list.getCount() == 4); // History and the three zones
		// Position 2 is the second zone, Railway station, after History at 0 and Center at 1.
		assertEquals("Railway station", ((KeyValueResponse) list.getItemAtPosition(2)).v);

		click(list, 2);
		// Choosing a zone opens its subzones instead of returning a result.
		final Intent zone = started(SubzonesActivity.class, change);
		final SubzonesActivity subzones = Robolectric.buildActivity(SubzonesActivity.class, zone).setup().get();
		final ListView subzoneList = (ListView) subzones.findViewById(R.id.listview);
		waitFor(() -> subzoneList.getCount() == 1);
		click(subzoneList, 0);
		assertEquals(100, shadowOf(subzones).getResultCode());
		// The subzone's result reaches the change screen first, which closes and forwards it with
		// code 100 to main on the next line.
		shadowOf(change).receiveResult(zone, 100, shadowOf(subzones).getResultIntent());
		assertTrue(change.isFinishing());
		shadowOf(main).receiveResult(open, 100, shadowOf(change).getResultIntent());
		// lastRequest is null until a ChangeZone has been logged, hence the check before reading
		// its id.
		waitFor(() -> "121".equals(lastRequest("ChangeZone") == null ? null : lastRequest("ChangeZone").args.get("id")));
		waitFor(() -> "You are number 2 in the queue of Station square".equals(ShadowToast.getTextOfLatestToast()));

		// the history lists the subzone picked
		final ChangeZoneActivity again = Robolectric.buildActivity(ChangeZoneActivity.class, open).setup().get();
		// Position 0 is History, which opens a subzones list made from past choices.
		click((ListView) again.findViewById(R.id.listview), 0);
		final SubzonesActivity history = Robolectric.buildActivity(SubzonesActivity.class, started(SubzonesActivity.class, again)).setup().get();
		final ListView historyList = (ListView) history.findViewById(R.id.listview);
		// One entry: the single subzone picked above.
		assertEquals(1, historyList.getCount());
		assertEquals("Station square", ((KeyValueResponse) historyList.getItemAtPosition(0)).v);
	}

	@Test
	public void managedZonesAreReorderedSavedWithTheWhitelistAndSortTheTab() throws Exception {
		// EMPTY puts the driver on shift, which decides both the whitelist shown and that the rows
		// start locked.
		server.drivers.get("103").status = "EMPTY";
		final MainActivity main = login("103", "zones");
		main.findViewById(R.id.tab_button_zones).performClick();
		final ListView zones = list(main, R.id.tab_zones);
		waitFor(() -> zones.getCount() == 3 && "EMPTY".equals(ApplicationContext.currentDriverStatus));
		((PriravikActionBar) main.findViewById(R.id.actionbar)).getActionAt(0).performClick();
		final Intent open = started(ManageZonesActivity.class, main);
		final ManageZonesActivity manage = Robolectric.buildActivity(ManageZonesActivity.class, open).setup().get();
		final ListView list = (ListView) manage.findViewById(R.id.listview);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the lists get their adapters
		// on shift: the whitelist from the server checks the box and its zones
		waitFor(() -> list.getAdapter().getCount() == 3 && ((CheckBox) manage.findViewById(R.id.filter)).isChecked());
		// Row 1 is Railway station, checked because it is in the server's whitelist.
		assertTrue(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.filter)).isChecked());

		// the zones start locked on shift; unlocked, a row is dragged (which this host cannot do:
		// the row offers to turn dragging off) or moved with its arrows
		final PriravikActionBar bar = (PriravikActionBar) manage.findViewById(R.id.actionbar);
		// While locked, the row's container is hidden; action 0 of the manager's bar unlocks the
		// rows.
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.container).getVisibility());
		bar.getActionAt(0).performClick();
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.container).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.getAdapter().getView(0, null, list).findViewById(R.id.disable).performClick();
		assertEquals(false, Preferences.compatDragNDrop);
		row = list.getAdapter().getView(0, null, list);
		// Moving Center down swaps it with Railway station, giving the order 12, 11, 13.
		row.findViewById(R.id.down).performClick();
		// Running the main looper applies the queued adapter change before the item is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Railway station", ((ZoneResponse) list.getAdapter().getItem(0)).name);
		// Industrial joins the whitelist
		((CheckBox) list.getAdapter().getView(2, null, list).findViewById(R.id.filter)).setChecked(true);

		manage.findViewById(R.id.save).performClick();
		// Railway station 12, Center 11, Industrial 13, one id per line.
		assertEquals("12\n11\n13", prefs().getString("zones_order", null));
		// The order is also updated in ApplicationContext.zonesOrders, whose entry at 1 now starts
		// with 12.
		assertEquals("12", ApplicationContext.zonesOrders.get(1)[0]);
		waitFor(() -> lastRequest("SetDestinationWhitelist") != null);
		// Either order of the two names is accepted, as the test does not depend on the order of
		// the names in the toast.
		waitFor(() -> "Destinations: Railway station, Industrial".equals(ShadowToast.getTextOfLatestToast())
				|| "Destinations: Industrial, Railway station".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
		// Given RESULT_OK, main sorts the zones tab by the saved order, putting Railway station
		// first.
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
		assertEquals("Railway station", ((ZoneResponse) zones.getItemAtPosition(0)).name);

		// reset to the server's order, saved as no order of one's own
		bar.getActionAt(1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Center back at 0 is the server's own order.
		assertEquals("Center", ((ZoneResponse) list.getAdapter().getItem(0)).name);
		manage.findViewById(R.id.save).performClick();
		// Saving the server's order removes zones_order instead of storing it.
		assertFalse(prefs().contains("zones_order"));
	}
}
