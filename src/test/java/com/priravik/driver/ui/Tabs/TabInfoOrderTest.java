/*
 * Each test puts one order or driver state on the dispatch server through OrderTestBase, logs in,
 * and presses the info tab's buttons with tap, ok and pick. It then checks the request the app
 * sent and the state the server or the screen ends in. Tests that need the extra buttons, such as
 * action20 and action22, set moreTabInfoButtons before login.
 */
package com.priravik.driver.ui.Tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.priravik.driver.OrderTestBase;
import com.priravik.driver.R;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dispatch.DispatchServer;

/** The info tab's buttons move the current order (and the shift) through their states. */
@RunWith(RobolectricTestRunner.class)
public class TabInfoOrderTest extends OrderTestBase {

	/** Paid wait of 9.5 min: 10 started minutes. */
	private DispatchServer.Order waited(String type) throws Exception {
		final DispatchServer.Order o = order("MISSION_PAUSE_1", true);
		o.type = type;
		// The wait began 870 s ago and its free part ended 300 s later, so 570 s, or 9.5 minutes,
		// is paid, which counts as 10 started minutes.
		o.waitStart = System.currentTimeMillis() / 1000 - 870;
		o.waitEnd = o.waitStart + 300;
		return o;
	}

	private String timer() {
		return ((TextView) main.findViewById(R.id.timer_text)).getText().toString();
	}

	@Test
	public void acceptTheOrder() throws Exception {
		final DispatchServer.Order o = order("MISSION_START", false);
		login("102", "qwerty");
		tap(R.id.info_action3_button, R.string.AcceptOrderCaps);
		// Accepting with no extra minutes sends minutes=0.
		assertEquals("0", request("OrderAccept").args.get("minutes"));
		waitFor(() -> o.accepted && main.findViewById(R.id.info_action3_button).getVisibility() == View.GONE);
		// Waiting for the progress indicator to clear keeps the test from ending while a request
		// is still running.
		waitFor(() -> main.findViewById(R.id.actionbar_progress).getVisibility() != View.VISIBLE);
	}

	@Test
	public void arrivalCountdown() throws Exception {
		final DispatchServer.Order o = order("MISSION_START", true);
		o.driveStart = System.currentTimeMillis() / 1000;
		// A 600-second drive shows 10:00, or 9:xx once a second has passed before the timer is
		// read.
		o.driveEnd = o.driveStart + 600;
		login("102", "qwerty");
		waitFor(() -> timer().matches("Arrival in (10:00|9:\\d\\d)"));
	}

	@Test
	public void inPlaceAfterConfirmStartsTheFreeWait() throws Exception {
		order("MISSION_START", true);
		login("102", "qwerty");
		tap(R.id.info_action_button, R.string.InPlaceCaps);
		ok(main.getString(R.string.ConfirmAction));
		// The first in-place press sends inplace=0 once it is confirmed.
		assertEquals("0", request("Inplace").args.get("inplace"));
		tap(R.id.info_action_button, R.string.DriveExclCaps);
		waitFor(() -> timer().matches("Free waiting: (0:0\\d)"));
	}

	@Test
	public void callTheClientThroughTheServer() throws Exception {
		// Set before login so that the extra client button, action20, is laid out.
		Preferences.moreTabInfoButtons = 1;
		order("MISSION_START", true);
		login("102", "qwerty");
		tap(R.id.info_action20_button, R.string.ClientCaps);
		ok(main.getString(R.string.CallClientQst));
		assertEquals("5002", request("DriverToClient").args.get("id"));
		waitFor(() -> toast().startsWith("Connecting you with the client"));
	}

	@Test
	public void operatorRequestCallsBack() throws Exception {
		order("MISSION_START", true);
		login("102", "qwerty");
		tap(R.id.info_action2_button, R.string.ActionsCaps);
		pick(R.string.OperRequest);
		pick(R.string.Callme);
		assertEquals("5002", request("Callback").args.get("id"));
		waitFor(() -> toast().equals("The dispatcher will call you back"));
	}

	@Test
	public void driveAsksToIncludeThePaidWait() throws Exception {
		final DispatchServer.Order o = waited("1");
		login("102", "qwerty");
		tap(R.id.info_action_button, R.string.DriveExclCaps);
		ok(main.getString(R.string.ConfirmAction));
		// With order type "1" the app asks whether to include the 10 paid minutes, and confirming
		// sends paidwait=1.
		ok(main.getString(R.string.IncludePaidWaitQstFmt, 10));
		assertEquals("1", request("Drive").args.get("paidwait"));
		tap(R.id.info_action_button, R.string.CompleteCaps);
		assertEquals(10, o.wait);
		// Completing records the 10 minutes on the order, and the server's total comes to 13.0.
		assertEquals(13.0, o.total, 0.001);
	}

	@Test
	public void driveOffersThePaidWaitTheServerCounted() throws Exception {
		final DispatchServer.Order o = waited("0");
		login("102", "qwerty");
		tap(R.id.info_action_button, R.string.DriveExclCaps);
		ok(main.getString(R.string.ConfirmAction));
		// With type "0" the app offers the minutes the server counted and sends them as wait=10 in
		// SetAddPrices.
		ok(main.getString(R.string.InfoPaidClientWaitTextFmt, "10"));
		assertEquals("10", request("SetAddPrices").args.get("wait"));
		waitFor(() -> o.wait == 10);
	}

	@Test
	public void noMoneyToTheClientWhereTheOrderForbidsIt() throws Exception {
		order("5001", "101", "MISSION_DO", true);
		login("101", "secret");
		tap(R.id.info_action2_button, R.string.ActionsCaps);
		// Waiting for the cancel entry shows the actions dialog is filled before checking that
		// money transfer to the client is absent for this order.
		waitFor(() -> dialogText().contains(main.getString(R.string.CancelOrder)));
		assertFalse(dialogText().contains(main.getString(R.string.MoneyTransferCli)));
	}

	@Test
	public void theClientIsOfferedBeforeTheAcceptWhereTheClientAskedToCancel() throws Exception {
		Preferences.moreTabInfoButtons = 1;
		order("5001", "101", "MISSION_START", false);
		login("101", "secret");
		// Passes if the client button with its label can be tapped while order 5001 is not yet
		// accepted.
		tap(R.id.info_action20_button, R.string.ClientCaps);
	}

	@Test
	public void startWaitingOnTheWay() throws Exception {
		Preferences.moreTabInfoButtons = 1;
		order("MISSION_DO", true);
		login("102", "qwerty");
		tap(R.id.info_action20_button, R.string.StartWaitCaps);
		tap(R.id.info_action_button, R.string.DriveCaps);
		// Starting the wait on the way and then driving leaves the driver in the MIS_DO_WAITING
		// status on the server.
		assertEquals("MIS_DO_WAITING", server.drivers.get("102").status);
	}

	@Test
	public void noAssignThenFree() throws Exception {
		Preferences.moreTabInfoButtons = 1;
		server.drivers.get("201").status = "EMPTY";
		login("201", "sea");
		tap(R.id.info_action22_button, R.string.NoAssign);
		waitFor(() -> "PAUSED".equals(server.drivers.get("201").status));
		tap(R.id.info_action20_button, R.string.Free);
		waitFor(() -> "EMPTY".equals(server.drivers.get("201").status));
	}

	@Test
	public void startTheShiftHere() throws Exception {
		login("201", "sea");
		// Set after login and applied through updateGPSPreference, so the fix set next is the one
		// used.
		Preferences.alwaysUseGps = true;
		DriverApplication.updateGPSPreference(RuntimeEnvironment.getApplication());
		final Location here = new Location("gps");
		here.setLatitude(41.55);
		here.setLongitude(44.99);
		here.setTime(System.currentTimeMillis());
		DriverApplication.lastLocation = here;
		tap(R.id.info_action_button, R.string.StartShiftCaps);
		// Starting the shift here sends the fix's latitude.
		assertEquals("41.55", request("StartHere").args.get("lat"));
		waitFor(() -> toast().equals("The shift is started here"));
		tap(R.id.info_action_button, R.string.RelocateCaps);
		assertTrue("EMPTY".equals(server.drivers.get("201").status));
	}
}
