/*
 * Delivers GCM messages to the app as RECEIVE broadcasts and runs the push service by hand for
 * each start intent the receiver issued. It then checks the SQLite message table, the notification
 * with id 2, the notifications list screen and the server's recorded requests. The setup maps
 * binds to the push service and the driver service onto real service instances, so binds made from
 * the app reach them. The last test runs the main screen to see the registration token sent, and a
 * push shown as a dialog instead of a notification.
 */
package com.priravik.driver.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;
import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.service.DriverService1;
import com.priravik.driver.ui.activities.MainActivity;
import com.priravik.driver.ui.activities.NotificationsActivity;
import com.priravik.driver.util.SQLiteDataBaseHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push messages as the platform delivers them to the app's GCM receiver: stored, notified, listed
 * and confirmed; and the registration token, which the driver service sends to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest extends ServerTestBase {

	private Application app;
	private GCMService gcm;
	/**
	 * Incremented on each manual start, just as the platform gives each onStartCommand a new start
	 * id.
	 */
	private int startId;

	@Before
	public void createThePushService() {
		app = RuntimeEnvironment.getApplication();
		gcm = Robolectric.setupService(GCMService.class);
		final DriverService1 service = Robolectric.setupService(DriverService1.class);
		// Any bind to DriverService1 now receives this instance's binder, so the app talks to a
		// running service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DriverService1.class), service.onBind(null));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, GCMService.class),
				new ComponentName(app, GCMService.class), gcm.onBind(null));
	}

	/** The pending notification lives on in the push service's statics until it is dismissed. */
	@After
	public void dismissTheNotification() throws Exception {
		if (notification() != null)
			notification().deleteIntent.send();
		// Idling runs whatever sending the delete intent posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the push service for the intents the receivers started it with, as the platform would. */
	private boolean runStartedServices() {
		// Drains every queued start and hands only the push service's intents to it; it always
		// returns true so it can run inside a waitFor condition on every poll.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
			if (GCMService.class.getName().equals(intent.getComponent().getClassName()))
				gcm.onStartCommand(intent, 0, ++startId);
		return true;
	}

	private void push(String id, String type, String text) throws Exception {
		// Counting the stored messages beforehand lets the wait end exactly when the service has
		// saved the new one.
		final int before = new SQLiteDataBaseHelper(app).getAllMessages().size();
		// setPackage limits the broadcast to this app's receivers.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("messageid", id).putExtra("messagetype", type).putExtra("message", text));
		waitFor(() -> runStartedServices() && new SQLiteDataBaseHelper(app).getAllMessages().size() > before);
	}

	private Notification notification() {
		// Returns null when no notification with id 2 is showing.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
	}

	private List<String> stored() {
		final List<String> result = new ArrayList<>();
		for (PushMessage m : new SQLiteDataBaseHelper(app).getAllMessages())
			result.add(m.getId() + (m.isConfirmed() ? " confirmed" : ""));
		return result;
	}

	@Test
	public void aPushIsStoredAndNotified() throws Exception {
		push("p1", "MESSAGE", "Your shift starts at 8:00 tomorrow");
		assertEquals(List.of("p1"), stored());
		assertEquals("Your shift starts at 8:00 tomorrow", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void tappingTheNotificationListsTheMessagesAndConfirmsThem() throws Exception {
		loginIntent("201", "sea");
		push("p1", "MESSAGE", "Your shift starts at 8:00 tomorrow");
		notification().contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		final Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(NotificationsActivity.class.getName(), intent.getComponent().getClassName());

		final NotificationsActivity list = Robolectric.buildActivity(NotificationsActivity.class, intent).setup().get();
		assertEquals(2, ((ListView) list.findViewById(R.id.listview)).getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		waitFor(() -> stored().equals(List.of("p1 confirmed")));
		assertEquals("MESSAGE", lastRequest("ConfirmPushMessage").args.get("type"));
	}

	@Test
	public void theSelectedMessagesAreDeleted() throws Exception {
		push("p1", "MESSAGE", "Your shift starts at 8:00 tomorrow");
		push("p2", "ORDER", "Order 5001 was changed by the client");
		final NotificationsActivity list = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
		final ListView view = list.findViewById(R.id.listview);
		shadowOf(Looper.getMainLooper()).idle();
		// A long click selects the first row; the last button in the action bar then deletes the
		// selection.
		view.getChildAt(0).performLongClick();
		final ViewGroup actions = list.findViewById(R.id.actionbar_actions);
		actions.getChildAt(actions.getChildCount() - 1).performClick();

		assertEquals(List.of("p2"), stored());
		assertEquals(2, view.getAdapter().getCount());
	}

	@Test
	public void dismissingTheNotificationClearsIt() throws Exception {
		push("p1", "MESSAGE", "Your shift starts at 8:00 tomorrow");
		push("p2", "ORDER", "Order 5001 was changed by the client");
		// Two pushes while the notification stayed up give a count of two.
		assertEquals(2, notification().number);
		notification().deleteIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(notification());

		push("p3", "MESSAGE", "Wash the car");
		// After the dismissal the count starts over, and the first new push shows 0.
		assertEquals(0, notification().number);
	}

	@Test
	public void theRegistrationTokenGoesToTheServerAndPushesPopUpWhileTheAppRuns() throws Exception {
		// no map: lacking an SD card for its tiles, the app would first warn of that, ahead of the push's dialog
		Preferences.visibileMapView = false;
		// The login intent starts the main screen, and with it the flow that registers for pushes.
		Robolectric.buildActivity(MainActivity.class, loginIntent("150", "quiet")).setup();
		// The push service is run on every poll, so the registration it handles can lead to the
		// token being sent.
		waitFor(() -> runStartedServices() && lastRequest("SetPushToken") != null);
		assertFalse(GCMRegistrar.getRegistrationId(app).isEmpty());
		assertEquals(GCMRegistrar.getRegistrationId(app), lastRequest("SetPushToken").args.get("push"));

		push("p1", "MESSAGE", "Your shift starts at 8:00 tomorrow");
		waitFor(() -> dialogText().contains("Your shift starts at 8:00 tomorrow"));
		// While the main screen runs, the push appears in a dialog and posts no notification, yet
		// it is still stored.
		assertNull(notification());
		assertTrue(stored().contains("p1"));
	}
}
