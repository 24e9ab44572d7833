package com.priravik.driver.feature.nextaddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.app.AlarmManager;

import com.priravik.driver.R;
import com.priravik.driver.OrderTestBase;
import com.priravik.driver.activities.LoginActivity;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.feature.inactive.TerminateAppActionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import dispatch.DispatchServer;
import locator.ComponentLocator;
import states.StatesProcessor;

/** The handlers Android starts from pending intents: the route points' proximity alerts, and closing the app from a notification. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundHandlersTest extends OrderTestBase {

	private static StatesProcessor states() {
		return ((AddressStatesService.AddressStatesDependencies) ComponentLocator.get(RuntimeEnvironment.getApplication())).getStatesProcessor();
	}

	/** The route's alarm goes off with the driver at the position: its broadcast, as the system sends it. */
	private static Intent alarm(double lat, double lon) throws Exception {
		final Location location = new Location("gps");
		location.setLatitude(lat);
		location.setLongitude(lon);
		DriverApplication.lastLocation = location;
		final Application app = RuntimeEnvironment.getApplication();
		Intent intent = null;
		for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms())
			if (alarm.operation != null && (app.getPackageName() + ".AddressStatesBroadcast").equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
				intent = new Intent(shadowOf(alarm.operation).getSavedIntent());
		assertNotNull(intent);
		app.sendBroadcast(intent);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return intent;
	}

	/** Runs the job the broadcast enqueued, as the system runs a JobIntentService's work. */
	private static void runWork(Intent work) {
		final AddressStatesService service = org.robolectric.Robolectric.setupService(AddressStatesService.class);
		service.onHandleWork(work);
	}

	@Test
	public void theRoutePointsAreMarkedAsTheDriverReachesAndLeavesThem() throws Exception {
		final DispatchServer.Order o = order("MISSION_START", false);
		// the driver service's poll brings the order: its route is followed
		login("102", "qwerty");
		waitFor(() -> states().state() != null && states().state().getOrderId() == 5002);
		assertEquals(2, states().state().getStates().size());
		assertEquals(41.556, states().state().getStates().get(0).getLatitude(), 1e-9);

		final Application app = RuntimeEnvironment.getApplication();
		// at the pickup (Tbilisi highway), away from it, at the destination (Central market)
		for (double[] at : new double[][] {{41.5561, 44.9891}, {41.5400, 44.9700}, {41.5501, 44.9979}}) {
			final Intent broadcast = alarm(at[0], at[1]);
			// the app's receiver takes it (it enqueues the work for AddressStatesService)
			assertEquals(1, app.getPackageManager().queryBroadcastReceivers(broadcast, 0).size());
			runWork(broadcast);
		}
		// the pickup reached and left, the destination reached: the server has the states
		final String sent = lastRequest("SetAddressesState").args.get("states");
		assertEquals("LEFT,VISITED", sent);
		// and keeps them: following the route again starts from them
		states().track("5002");
		waitFor(() -> states().state() != null);
		assertEquals("LEFT", states().state().getStates().get(0).getPointType().name());
		assertEquals("VISITED", states().state().getStates().get(1).getPointType().name());
	}

	/** States sent for the route as it was before the dispatcher changed it are refused: the server keeps the new route's. */
	@Test
	public void statesOfAChangedRouteAreNotKept() throws Exception {
		final DispatchServer.Order o = order("MISSION_START", false);
		login("102", "qwerty");
		waitFor(() -> states().state() != null && states().state().getOrderId() == 5002);
		o.points.add("hospital");

		runWork(alarm(41.5561, 44.9891));
		assertEquals("VISITED", states().state().getStates().get(0).getPointType().name());
		assertEquals("VISITED,NOT_VISITED", lastRequest("SetAddressesState").args.get("states"));
		states().track("5002");
		waitFor(() -> states().state() != null);
		assertEquals(3, states().state().getStates().size());
		assertEquals("NOT_VISITED", states().state().getStates().get(0).getPointType().name());
	}

	@Test
	public void theCloseActionOfANotificationClosesTheApp() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		DriverApplication.isLoggedIn = true;
		final NotificationManager manager = app.getSystemService(NotificationManager.class);
		manager.notify(1234, new Notification.Builder(app, "c").setSmallIcon(R.drawable.statusbar).build());

		TerminateAppActionHandler.factory.createPendingIntent(app).send();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertEquals(0, shadowOf(manager).size());
		assertFalse(DriverApplication.isLoggedIn);
		final Intent launcher = shadowOf(app).getNextStartedActivity();
		assertNotNull(launcher);
		assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
		assertTrue((launcher.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		// the launcher screen, started while the app stops, closes at once
		assertTrue(org.robolectric.Robolectric.buildActivity(LoginActivity.class, launcher).create().get().isFinishing());
	}
}
