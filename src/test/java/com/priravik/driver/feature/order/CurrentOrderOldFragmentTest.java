package com.priravik.driver.feature.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priravik.driver.OrderTestBase;
import com.priravik.driver.R;
import com.priravik.driver.feature.order.detail.OrderDetailActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import dispatch.DispatchServer;
import locator.ComponentLocator;
import request.RequestCommandDependencies;

/**
 * The current order tab (CurrentOrderOldFragment, hosted as the framework hosts a fragment) with the
 * panels of its state (ControlGroup) and the accept button (AcceptOrder), against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrentOrderOldFragmentTest extends OrderTestBase {

	private Activity open() {
		return Robolectric.buildActivity(CurrentOrderHostActivity.class).setup().get();
	}

	private static String text(Activity a, int id) {
		final TextView view = a.findViewById(id);
		return view == null || !view.isShown() ? null : view.getText().toString();
	}

	@Test
	public void theOrderIsShownAndItsAcceptButtonAcceptsIt() throws Exception {
		loginIntent("102", "qwerty");
		final DispatchServer.Order o = order("MISSION_START", false);
		final Activity a = open();

		waitFor(() -> "Tbilisi highway 3 -> Central market".equals(text(a, R.id.orderText)));
		assertEquals("8.00", text(a, R.id.priceView));
		assertEquals("Current order", ((androidx.appcompat.widget.Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());
		assertEquals(a.getString(R.string.panel_default), text(a, R.id.panelText));
		final Button accept = a.findViewById(R.id.panelAccept);
		assertTrue(accept.isShown());

		accept.performClick();
		assertFalse(accept.isEnabled());
		waitFor(() -> o.accepted);
		assertEquals("5002", request("OrderAccept").args.get("ID"));
		// the order's screen follows, and the order asked again has no accept button
		assertEquals(OrderDetailActivity.class.getName(), started(OrderDetailActivity.class, a).getComponent().getClassName());
		waitFor(() -> a.findViewById(R.id.panelAccept) != null && !a.findViewById(R.id.panelAccept).isShown());
		assertEquals("The order is accepted", ShadowToast.getTextOfLatestToast());
	}

	/** The server's clock (seconds), which the stand-in's order times are in. */
	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	@Test
	public void theStatusLineAndThePanelsFollowTheOrdersState() throws Exception {
		loginIntent("102", "qwerty");
		final DispatchServer.Order o = order("MISSION_START", true);
		o.driveStart = now();
		o.driveEnd = o.driveStart + 7 * 60;
		final Activity a = open();

		// accepted, on the way: the arrival notice and the timer, no accept button
		waitFor(() -> "You will be at the client in 7 min".equals(text(a, R.id.statusView)));
		assertEquals(a.getString(R.string.panel_default), text(a, R.id.panelText));
		assertFalse(a.findViewById(R.id.panelAccept).isShown());
		final com.priravik.driver.feature.main.ControlGroup group = a.findViewById(R.id.controlGroup);
		assertTrue(((TextView) ((android.view.ViewGroup) group.getChildAt(1)).getChildAt(0)).getText().toString()
				.startsWith("On the way to the client: 7 min"));

		// an order event clears the status line
		((RequestCommandDependencies) ComponentLocator.get(RuntimeEnvironment.getApplication())).getEventBus().post(events.OrderEvents.Accepted.INSTANCE);
		waitFor(() -> text(a, R.id.statusView) == null);

		// in place: a tap on the price asks again; the start panel and the free wait, no notice
		server.drivers.get("102").status = "MISSION_PAUSE_1";
		o.waitStart = now();
		o.waitEnd = o.waitStart + 5 * 60;
		a.findViewById(R.id.priceView).performClick();
		waitFor(() -> a.getString(R.string.panel_start).equals(text(a, R.id.panelText)));
		assertEquals("Free wait: 5 min", ((TextView) ((android.view.ViewGroup) group.getChildAt(1)).getChildAt(0)).getText().toString());
		assertNull(text(a, R.id.statusView));

		// completed: the next round shows no order, no panel, no divider
		o.closed = "completed";
		server.drivers.get("102").status = "EMPTY";
		waitFor(Duration.ofSeconds(5), () -> a.getString(R.string.no_current_order).equals(text(a, R.id.orderText)));
		assertNull(text(a, R.id.panelText));
		assertNull(text(a, R.id.priceView));
		assertEquals(View.GONE, group.getChildAt(0).getVisibility());
	}

	@Test
	public void aRefusedAcceptGivesTheButtonBackAndKeepsItsTime() throws Exception {
		loginIntent("102", "qwerty");
		final DispatchServer.Order o = order("MISSION_START", false);
		final Activity a = open();
		waitFor(() -> a.findViewById(R.id.panelAccept) != null && a.findViewById(R.id.panelAccept).isShown());
		final Button accept = a.findViewById(R.id.panelAccept);

		server.stop();
		final long tapped = System.currentTimeMillis();
		accept.performClick();
		waitFor(accept::isEnabled);
		assertFalse(o.accepted);
		assertTrue(appstate.AppState.acceptRequestTime >= tapped);
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
