package com.quararo.system_notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import notifications.SystemNotificationsActivity;

/** The system notifications, as navigation.Navigator opens them: the list, a notification's details and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class SystemNotificationsTest extends ServerTestBase {

	/** the main looper moved on a frame each round: the lists lay their rows out on frames */
	private static final java.time.Duration FRAME = java.time.Duration.ofMillis(20);

	private static Activity open() {
		return Robolectric.buildActivity(SystemNotificationsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SystemNotificationsActivity.class).putExtra("has_back_action", true))
				.setup().get();
	}

	/** The texts of the list's rows (headers and notifications), in order. */
	private static List<String> rows(Activity screen) {
		final RecyclerView list = screen.findViewById(R.id.rv_system_notifications);
		final List<String> rows = new ArrayList<>();
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			final View row = list.getChildAt(i);
			rows.add(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.tv_text))).getText().toString());
		}
		return rows;
	}

	@Test
	public void listDetailsAndActions() throws Exception {
		loginIntent("101", "secret");
		final Activity screen = open();
		waitFor(FRAME, () -> rows(screen).size() == 6);
		assertEquals(List.of("Critical", "Documents expired", "Major", "Low GPS accuracy", "Information", "New tariff"), rows(screen));

		// a notification's details: its HTML text and its buttons, the last the primary one; it is read now
		final RecyclerView list = screen.findViewById(R.id.rv_system_notifications);
		list.getChildAt(1).performClick();
		waitFor(FRAME, () -> screen.findViewById(R.id.actions_container) != null
				&& ((ViewGroup) screen.findViewById(R.id.actions_container)).getChildCount() == 2);
		assertEquals("Your insurance has expired. Upload a new one to get orders again.",
				((TextView) screen.findViewById(R.id.message_text)).getText().toString());
		final ViewGroup actions = screen.findViewById(R.id.actions_container);
		assertEquals("Remind me later", ((TextView) actions.getChildAt(0)).getText().toString());
		waitFor(FRAME, () -> lastRequest("SetSystemNotificationsStatus") != null);
		assertTrue(lastRequest("SetSystemNotificationsStatus").args.get("problems").contains("\"documents\""));

		// its action runs on the server, which closes the problem: its message, and back to the list
		actions.getChildAt(1).performClick();
		waitFor(FRAME, () -> "Thank you, the documents will be checked".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(FRAME, () -> screen.findViewById(R.id.rv_system_notifications) != null);
		final SwipeRefreshLayout refresh = screen.findViewById(R.id.swipe_refresh_layout);
		assertFalse(refresh.isRefreshing());
		// the list, refreshed, no longer holds it
		refreshList(screen);
		waitFor(FRAME, () -> rows(screen).size() == 4);
		assertEquals(List.of("Major", "Low GPS accuracy", "Information", "New tariff"), rows(screen));
	}

	@Test
	public void actionOfAProblemClosedMeanwhileIsRefused() throws Exception {
		loginIntent("101", "secret");
		final Activity screen = open();
		waitFor(FRAME, () -> rows(screen).size() == 6);
		((RecyclerView) screen.findViewById(R.id.rv_system_notifications)).getChildAt(3).performClick();
		waitFor(FRAME, () -> screen.findViewById(R.id.actions_container) != null
				&& ((ViewGroup) screen.findViewById(R.id.actions_container)).getChildCount() == 1);
		// the problem is fixed elsewhere before the driver taps its button
		new java.net.URL(server.url() + "SystemNotificationAction?code=gps&action=fixed&token=" + server.sessionOf("101")).openStream().close();
		((ViewGroup) screen.findViewById(R.id.actions_container)).getChildAt(0).performClick();
		waitFor(FRAME, () -> "This notification is no longer open".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(screen.findViewById(R.id.actions_container));
	}

	private static void refreshList(Activity screen) throws Exception {
		final SwipeRefreshLayout refresh = screen.findViewById(R.id.swipe_refresh_layout);
		final java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
	}
}
