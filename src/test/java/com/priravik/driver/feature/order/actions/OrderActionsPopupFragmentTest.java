package com.priravik.driver.feature.order.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.driver.OrderTestBase;
import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.ui.activities.CancelOrderActivity;
import com.priravik.driver.ui.activities.EditDelayActivity;
import com.quararo.chat_list.OrderChatActivity;
import com.quararo.navigator.PickAddressFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dispatch.DispatchServer;
import feedback.FeedbackActivity;

/**
 * The order's actions popup, shown by an activity through its launcher as the framework shows a
 * dialog: the actions the order allows in its state on the stand-in, each run through its command
 * or screen. The screen is tall enough for all the rows to be laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class OrderActionsPopupFragmentTest extends OrderTestBase {

	private FragmentActivity host;

	/** The driver 102 logged in on the order 5002, once the app knows it in the driver's status. */
	private DispatchServer.Order onOrder(String status, boolean accepted) throws Exception {
		final DispatchServer.Order o = order(status, accepted);
		login("102", "qwerty");
		waitFor(() -> "5002".equals(ApplicationContext.currentOrderId) && status.equals(ApplicationContext.currentDriverStatus));
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		return o;
	}

	/** Shows the popup (unless it shows) and waits for its rows; their labels. */
	private List<String> popup() throws InterruptedException {
		if (host.getSupportFragmentManager().findFragmentByTag("order_actions") == null)
			OrderActionsPopupFragment.show(host.getSupportFragmentManager());
		final List<String> labels = new ArrayList<>();
		waitFor(() -> {
			ShadowLooper.idleMainLooper();
			final RecyclerView list = list();
			labels.clear();
			for (int i = 0; list != null && i < list.getChildCount(); i++)
				labels.add(((TextView) list.getChildAt(i).findViewById(R.id.tvActionTitle)).getText().toString());
			return !labels.isEmpty();
		});
		return labels;
	}

	private RecyclerView list() {
		final OrderActionsPopupFragment popup = (OrderActionsPopupFragment) host.getSupportFragmentManager().findFragmentByTag("order_actions");
		return popup == null || popup.getView() == null ? null : popup.getView().findViewById(R.id.rvItems);
	}

	/** Taps the action with the label in the popup (shown anew if closed); the popup closes. */
	private void tap(int label) throws InterruptedException {
		final String text = host.getString(label);
		assertTrue(popup().contains(text));
		final RecyclerView list = list();
		for (int i = 0; i < list.getChildCount(); i++)
			if (text.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tvActionTitle)).getText()))
				list.getChildAt(i).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(host.getSupportFragmentManager().findFragmentByTag("order_actions"));
	}

	private String[] labels(int... ids) {
		final String[] labels = new String[ids.length];
		for (int i = 0; i < ids.length; i++)
			labels[i] = host.getString(ids[i]);
		return labels;
	}

	@Test
	public void acceptTheOrderAssigned() throws Exception {
		final DispatchServer.Order o = onOrder("MISSION_START", false);
		assertEquals(List.of(labels(R.string.action_accept, R.string.action_reject, R.string.action_chat, R.string.action_navigate,
				R.string.action_note, R.string.action_close)), popup());
		tap(R.string.action_accept);
		waitFor(() -> o.accepted && "The order is accepted".equals(toast()));
		assertEquals("0", lastRequest("OrderAccept").args.get("time"));
	}

	@Test
	public void arriveThroughTheStatusRequest() throws Exception {
		onOrder("MISSION_START", true);
		assertEquals(List.of(labels(R.string.action_arrive, R.string.action_delay, R.string.action_call, R.string.action_reject,
				R.string.action_chat, R.string.action_navigate, R.string.action_note, R.string.action_close)), popup());
		tap(R.string.action_arrive);
		waitFor(() -> toast().startsWith("The client is told you are here"));
		assertEquals("MISSION_PAUSE_1", server.drivers.get("102").status);
		assertEquals("popup", lastRequest("OrderStatus").args.get("source"));
	}

	@Test
	public void callTheClient() throws Exception {
		onOrder("MISSION_START", true);
		tap(R.string.action_call);
		waitFor(() -> "Connecting you with the client, wait for the call".equals(toast()));
		assertEquals("5002", lastRequest("DriverToClient").args.get("ID"));
	}

	@Test
	public void theScreensTheActionsOpen() throws Exception {
		onOrder("MISSION_START", true);
		tap(R.string.action_reject);
		started(CancelOrderActivity.class, host);
		tap(R.string.action_delay);
		started(EditDelayActivity.class, host);
		tap(R.string.action_chat);
		assertEquals("order-5002", started(OrderChatActivity.class, host).getStringExtra("id"));
		tap(R.string.action_navigate);
		final PickAddressFragment pick = (PickAddressFragment) host.getSupportFragmentManager().findFragmentByTag("pick_address");
		assertEquals("5002", pick.requireArguments().getString("orderId"));
		pick.dismiss();
		tap(R.string.action_note);
		waitFor(() -> "Two suitcases".equals(toast()));
		tap(R.string.action_close);
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void reportThenFinishTheTrip() throws Exception {
		onOrder("MISSION_DO", true);
		tap(R.string.action_report);
		started(FeedbackActivity.class, host);
		tap(R.string.action_finish);
		waitFor(() -> toast().startsWith("The order is completed, commission"));
		assertEquals("EMPTY", server.drivers.get("102").status);
		assertEquals("completed", server.orders.get("5002").closed);
	}

	@Test
	public void addThePaidWaitToTheExtras() throws Exception {
		final DispatchServer.Order o = order("MISSION_PAUSE_1", true);
		o.waitStart = System.currentTimeMillis() / 1000 - 725;
		o.waitEnd = o.waitStart + 600;
		o.wait = 2;
		onOrder("MISSION_PAUSE_1", true);
		waitFor(() -> ApplicationContext.currentOrderWaitEnd == o.waitEnd);
		tap(R.string.action_wait);
		waitFor(() -> toast().startsWith("The price is now"));
		// 125 s past the free wait: 3 min more than the 2 kept
		assertEquals("5", lastRequest("SetAddPrices").args.get("wait"));
		assertEquals(5, o.wait);
	}

	@Test
	public void paidWaitRules() throws Exception {
		final DispatchServer.Order o = order("MISSION_PAUSE_1", true);
		o.waitStart = System.currentTimeMillis() / 1000 - 60;
		o.waitEnd = o.waitStart + 600;
		onOrder("MISSION_PAUSE_1", true);
		waitFor(() -> ApplicationContext.currentOrderWaitEnd == o.waitEnd);

		// the free wait is not over: nothing to add, nothing asked
		tap(R.string.action_wait);
		waitFor(() -> host.getString(R.string.paid_wait_none).equals(toast()));
		assertNull(lastRequest("GetAddPrices"));

		// 125 s past the free wait (3 min), but the wait read is -5: the sum goes out as 0
		o.waitEnd = o.waitStart - 65;
		o.wait = -5;
		// the app learns it with its next status poll
		waitFor(Duration.ofSeconds(5), () -> ApplicationContext.currentOrderWaitEnd == o.waitEnd);
		tap(R.string.action_wait);
		waitFor(() -> toast().startsWith("The price is now"));
		assertEquals("0", lastRequest("SetAddPrices").args.get("wait"));

		// no answer: the extras cannot be read, the error is shown and nothing is set
		server.requests.clear();
		final String shown = host.getString(R.string.action_wait);
		popup();
		server.stop();
		final RecyclerView list = list();
		for (int i = 0; i < list.getChildCount(); i++)
			if (shown.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tvActionTitle)).getText()))
				list.getChildAt(i).performClick();
		waitFor(() -> host.getString(messages.ToastMessages.ERROR_GENERIC).equals(toast()));
		assertNull(lastRequest("SetAddPrices"));
	}

	@Test
	public void anOrderNoLongerTheDriversClosesThePopup() throws Exception {
		final DispatchServer.Order o = onOrder("MISSION_START", true);
		o.closed = "cancelled";
		OrderActionsPopupFragment.show(host.getSupportFragmentManager());
		// nothing to list: the popup closes, the screen stays
		waitFor(() -> {
			ShadowLooper.idleMainLooper();
			return host.getSupportFragmentManager().findFragmentByTag("order_actions") == null;
		});
		assertFalse(host.isFinishing());
		assertEquals(0, list() == null ? 0 : list().getChildCount());

		// with no current order at all it closes as it is shown
		ApplicationContext.currentOrderId = null;
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		OrderActionsPopupFragment.show(host.getSupportFragmentManager());
		ShadowLooper.idleMainLooper();
		assertNull(host.getSupportFragmentManager().findFragmentByTag("order_actions"));
		assertFalse(host.isFinishing());
	}
}
