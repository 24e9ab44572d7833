/*
 * Checks the system-notification banner wired to its view model the way the screens that hold it
 * do it. banner forwards the widget's clicks to the model, has the widget follow the model's
 * visibility and criticality through lifecycle-bound observers, then asks for a refresh. Driver
 * 103 has a minor, unread problem, so the banner can be closed, and closing it marks the problem
 * read on the server so later refreshes keep it hidden. Driver 101 has a critical one, whose
 * banner cannot be closed.
 */
package com.quararo.system_notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;
import com.priravik.driver.feature.systemnotifications.SystemNotificationWarningWidget;
import com.priravik.network.client.HttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlin.Unit;
import notifications.SystemNotificationsRepository;
import systemnotifications.SystemNotificationWidgetViewModel;

/**
 * The system-notification banner as the screens that hold it join it to its view model (the order
 * groups tab, which is out of the build, does it so): shown while a problem is open.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemNotificationWarningWidgetTest extends ServerTestBase {

	/** the main looper moved on a frame each round: the lists lay their rows out on frames */
	private static final java.time.Duration FRAME = java.time.Duration.ofMillis(20);

	/**
	 * The click callbacks are Kotlin function types, so each Java lambda has to return
	 * Unit.INSTANCE.
	 */
	private static SystemNotificationWarningWidget banner(FragmentActivity host, SystemNotificationWidgetViewModel model) {
		final SystemNotificationWarningWidget widget = new SystemNotificationWarningWidget(host, null);
		host.setContentView(widget);
		widget.setOnClick(() -> {
			model.onNavigateClicked();
			return Unit.INSTANCE;
		});
		widget.setOnCloseClick(() -> {
			model.onCloseClicked();
			return Unit.INSTANCE;
		});
		// The widget's visibility follows the model: VISIBLE while isWidgetVisible is true, GONE
		// otherwise.
		model.isWidgetVisible().observe(host, visible -> widget.setVisibility(visible ? View.VISIBLE : View.GONE));
		model.getNotification().observe(host, n -> {
			// A null notification leaves the criticality the widget already shows.
			if (n != null)
				widget.setNotificationCriticality(n.getCriticality());
		});
		// The refresh starts loading the notification, and its result reaches the widget through
		// the observers set up above.
		model.refresh();
		return widget;
	}

	private static String text(View widget) {
		return ((TextView) widget.findViewById(R.id.tv_message)).getText().toString();
	}

	@Test
	public void shownWhileAProblemIsOpen() throws Exception {
		loginIntent("103", "zones");
		final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final SystemNotificationWidgetViewModel model =
				new SystemNotificationWidgetViewModel(new SystemNotificationsRepository(new HttpClient(host)));
		final SystemNotificationWarningWidget widget = banner(host, model);
		// driver 103: a minor problem, unread: a warning that can be closed
		waitFor(FRAME, () -> widget.getVisibility() == View.VISIBLE);
		assertEquals("There is a problem: tap to see it", text(widget));
		assertEquals(View.VISIBLE, widget.findViewById(R.id.iv_close).getVisibility());
		// A one-element array, so the observer lambda can set a flag the test reads afterwards.
		final boolean[] opened = new boolean[1];
		model.getOpenNotificationsEvent().observe(host, u -> opened[0] = true);
		// Tapping the banner's body fires the model's open-notifications event.
		widget.findViewById(R.id.container).performClick();
		assertTrue(opened[0]);

		// closed, it is read: the banner stays away, also when asked again
		widget.findViewById(R.id.iv_close).performClick();
		// The banner hides as soon as it is closed, without waiting for the server.
		assertEquals(View.GONE, widget.getVisibility());
		// Closing sends SetSystemNotificationsStatus, which marks the problem read on the server.
		waitFor(FRAME, () -> lastRequest("SetSystemNotificationsStatus") != null);
		// Requests are counted before the refresh, so the wait below can tell when the refresh has
		// made at least two more.
		final int before = server.requests.size();
		model.refresh();
		waitFor(FRAME, () -> server.requests.size() >= before + 2);
		// The pause and the idle let any late reply reach the observers before the banner is
		// checked, so a banner shown again would be caught.
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.GONE, widget.getVisibility());
		// The model keeps no notification once the problem has been read.
		assertNull(model.getNotification().getValue());
	}

	@Test
	public void criticalCannotBeClosed() throws Exception {
		loginIntent("101", "secret");
		final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final SystemNotificationWidgetViewModel model =
				new SystemNotificationWidgetViewModel(new SystemNotificationsRepository(new HttpClient(host)));
		final SystemNotificationWarningWidget widget = banner(host, model);
		waitFor(FRAME, () -> widget.getVisibility() == View.VISIBLE);
		assertEquals("A critical problem: tap to see it", text(widget));
		assertEquals(View.GONE, widget.findViewById(R.id.iv_close).getVisibility());
		assertEquals(View.VISIBLE, widget.findViewById(R.id.iv_navigate).getVisibility());
		// For a critical notification, even a direct close call on the model leaves the banner
		// visible.
		model.onCloseClicked();
		assertEquals(View.VISIBLE, widget.getVisibility());
	}
}
