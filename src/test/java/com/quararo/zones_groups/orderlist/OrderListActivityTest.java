/*
 * Tests the order list of one group against the test server: opened the way the groups tabs open
 * it, the screen asks the server for the group's orders, shows them, and opens an order's detail
 * for a result. open captures the intent the companion start method sends from a bare activity and
 * builds the screen from it. Taking an order runs through takeFromDetail and onboarding: the
 * detail is built from the intent the list started for a result, its result is fed back with
 * receiveResult, and the list then starts the advertising onboarding, whose result decides whether
 * the order stays taken. Other tests cover the search, the counter of newly arrived orders, the
 * search mode of a driver whose orders are auto-assigned, and a group the server does not know.
 */
package com.quararo.zones_groups.orderlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;
import com.priravik.driver.feature.order.detail.OrderDetailActivity;
import com.quararo.zones_groups.GroupType;
import com.quararo.zones_groups.advertising.UniversalAdvertisingOnboardingActivity;
import com.quararo.zones_groups.groups.GroupItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The orders of a group, opened as the groups tabs open it (OrderListActivity.start). */
@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest extends ServerTestBase {

	/** the main looper moved on a frame each round: the list lays its rows out, the snackbar comes in, on frames */
	private static final Duration FRAME = Duration.ofMillis(20);

	/**
	 * groupId is the id the list sends as the orders request's zone, and locationUid is passed on
	 * to the order detail.
	 */
	private static OrderListActivity open(String groupId, GroupType type, String name, String locationUid) throws Exception {
		final Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
		OrderListActivity.Companion.start(tab, new GroupItem.GroupInfo(groupId, new GroupItem.Group(type, locationUid, name, 0, 0, true)));
		final Intent intent = started(OrderListActivity.class, tab);
		// the screens it starts are taken from here on
		while (shadowOf(tab).getNextStartedActivityForResult() != null)
			;
		// Built from the captured intent, the screen gets exactly the extras start put in.
		return Robolectric.buildActivity(OrderListActivity.class, intent).setup().get();
	}

	private static OrderListActivity center() throws Exception {
		// Center is zone "11"; its locationUid "zone" is what the detail receives later.
		return open("11", GroupType.ZONES, "Center", "zone");
	}

	/** the texts of the list's rows, once it shows count of them */
	private static List<String> rows(Activity list, int count) throws Exception {
		final RecyclerView rv = list.findViewById(R.id.rv_orders);
		// Waits for both the adapter count and the laid-out children, since the texts are read
		// from getChildAt and a row not yet laid out would be missed.
		waitFor(FRAME, () -> rv.getAdapter().getItemCount() == count && rv.getChildCount() == count);
		final List<String> texts = new ArrayList<>();
		for (int i = 0; i < rv.getChildCount(); i++) {
			final TextView text = rv.getChildAt(i).findViewById(R.id.order_text);
			// A row without order_text is read as a bare TextView: the empty-list row, as in the
			// search test.
			texts.add(text != null ? text.getText().toString() : ((TextView) rv.getChildAt(i)).getText().toString());
		}
		return texts;
	}

	private static MenuItem search(Activity list) {
		// The search item's visibility tells the normal list from search mode.
		return ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
	}

	@Test
	public void theGroupsOrdersAreListed() throws Exception {
		loginIntent("102", "qwerty");
		final OrderListActivity list = center();
		assertEquals(List.of("Freedom square 3 -> Railway station", "Cinema -> Tbilisi airport"), rows(list, 2));
		// The group id is sent as the zone argument of the orders request.
		assertEquals("11", lastRequest("Orders").args.get("zone"));
		assertEquals("Center", ((TextView) list.findViewById(R.id.toolbar_title)).getText().toString());
		// the driver's orders are not auto-assigned: the search is offered, the search-mode panel not
		assertTrue(search(list).isVisible());
		assertEquals(View.GONE, list.findViewById(R.id.v_zones_panel).getVisibility());
	}

	@Test
	public void anOrderOpensItsDetail() throws Exception {
		loginIntent("102", "qwerty");
		final OrderListActivity list = center();
		rows(list, 2);
		((RecyclerView) list.findViewById(R.id.rv_orders)).getChildAt(1).performClick();
		final Intent detail = started(OrderDetailActivity.class, list);
		// 6002 is the order in the second row, Cinema to Tbilisi airport.
		assertEquals(6002L, detail.getLongExtra("orderId", 0L));
		assertEquals("zone", detail.getStringExtra("locationUid"));
		assertEquals("LIST", detail.getStringExtra("originScreen"));
	}

	/** The detail's take: the list announces the order and, until approved, opens the advertising onboarding. */
	private static ShadowActivity.IntentForResult takeFromDetail(OrderListActivity list, int row) throws Exception {
		// Both rows must be laid out before a row can be clicked.
		rows(list, 2);
		((RecyclerView) list.findViewById(R.id.rv_orders)).getChildAt(row).performClick();
		final ShadowActivity.IntentForResult forDetail = shadowOf(list).getNextStartedActivityForResult();
		// The detail is built from the intent the list started for a result, so its result can be
		// handed back to the list.
		final OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, forDetail.intent).setup().get();
		final View take = detail.findViewById(R.id.btn_take);
		// The take button appears only once the detail has loaded the order.
		waitFor(FRAME, () -> take.getVisibility() == View.VISIBLE);
		take.performClick();
		waitFor(FRAME, detail::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// Hands the detail's result to the list as the reply to the request it started.
		shadowOf(list).receiveResult(forDetail.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		return onboarding(list);
	}

	/** the advertising onboarding the list started for its result, once it has */
	private static ShadowActivity.IntentForResult onboarding(OrderListActivity list) throws Exception {
		// The array lets the lambda keep the last intent it polled; each poll consumes one started
		// intent, so any screen started before the onboarding is skipped over.
		final ShadowActivity.IntentForResult[] onboarding = new ShadowActivity.IntentForResult[1];
		waitFor(FRAME, () -> (onboarding[0] = shadowOf(list).getNextStartedActivityForResult()) != null
				&& UniversalAdvertisingOnboardingActivity.class.getName().equals(onboarding[0].intent.getComponent().getClassName()));
		return onboarding[0];
	}

	@Test
	public void decliningTheOnboardingGivesTheOrderBack() throws Exception {
		loginIntent("102", "qwerty");
		final OrderListActivity list = center();
		final ShadowActivity.IntentForResult onboarding = takeFromDetail(list, 1);
		// Cancelling the onboarding without data makes the list give the order back: the server
		// then shows no driver and driver 102 as EMPTY again.
		shadowOf(list).receiveResult(onboarding.intent, Activity.RESULT_CANCELED, null);
		waitFor(FRAME, () -> "The order 6002 is given back".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertNull(server.orders.get("6002").driver);
		assertEquals("EMPTY", server.drivers.get("102").status);
	}

	@Test
	public void anOrderTakenInItsDetailIsAnnouncedAndTheOnboardingAskedUntilApproved() throws Exception {
		loginIntent("102", "qwerty");
		final OrderListActivity list = center();
		// Row 0 is order 6001.
		final ShadowActivity.IntentForResult onboarding = takeFromDetail(list, 0);
		assertEquals("6001", lastRequest("Request").args.get("id"));
		assertEquals("102", server.orders.get("6001").driver);
		assertEquals("The order 6001 is yours", snackbar(list));
		final UniversalAdvertisingOnboardingActivity screen =
				Robolectric.buildActivity(UniversalAdvertisingOnboardingActivity.class, onboarding.intent).setup().get();
		waitFor(FRAME, () -> screen.findViewById(R.id.q_dialog_positive) != null);
		screen.findViewById(R.id.q_dialog_positive).performClick();
		waitFor(FRAME, screen::isFinishing);
		// Passes on whatever result code approving the onboarding set.
		shadowOf(list).receiveResult(onboarding.intent, shadowOf(screen).getResultCode(), null);
		// Approval leaves the order taken: no cancel request was sent.
		assertNull(lastRequest("RequestCancel"));
		assertEquals("102", server.orders.get("6001").driver);

		// the next order taken is announced without the onboarding
		((RecyclerView) list.findViewById(R.id.rv_orders)).getChildAt(1).performClick();
		final ShadowActivity.IntentForResult forDetail = shadowOf(list).getNextStartedActivityForResult();
		final OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, forDetail.intent).setup().get();
		final View take = detail.findViewById(R.id.btn_take);
		waitFor(FRAME, () -> take.getVisibility() == View.VISIBLE);
		take.performClick();
		waitFor(FRAME, detail::isFinishing);
		shadowOf(list).receiveResult(forDetail.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		// The count before the second take; waiting until it grows shows the list asked the server
		// again about the onboarding.
		final long asked = asked();
		waitFor(FRAME, () -> "The order 6002 is yours".equals(snackbar(list)) && asked() > asked);
		// The pause and idle give a late reply time to arrive and its posted work time to run, so
		// the null below cannot pass just because no start had happened yet.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(list).getNextStartedActivityForResult());
	}

	/** how often the server was asked for the onboarding */
	private long asked() {
		synchronized (server.requests) {
			return server.requests.stream().filter(r -> r.command.equals("GetAdvertisingOnboarding")).count();
		}
	}

	private static String snackbar(Activity list) {
		final TextView text = list.findViewById(com.google.android.material.R.id.snackbar_text);
		// Null while no snackbar has been shown.
		return text == null ? null : text.getText().toString();
	}

	@Test
	public void anOrderTakenByAnotherDriverIsNotTaken() throws Exception {
		loginIntent("102", "qwerty");
		final OrderListActivity list = center();
		rows(list, 2);
		((RecyclerView) list.findViewById(R.id.rv_orders)).getChildAt(0).performClick();
		final OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		final View take = detail.findViewById(R.id.btn_take);
		waitFor(FRAME, () -> take.getVisibility() == View.VISIBLE);
		// The order goes to driver 101 after the detail has loaded but before the tap, so the take
		// is refused and the detail stays open.
		server.orders.get("6001").driver = "101";
		take.performClick();
		waitFor(FRAME, () -> "The order is no longer offered to you".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(detail.isFinishing());
		assertEquals("101", server.orders.get("6001").driver);
	}

	@Test
	public void theSearchFiltersTheOrders() throws Exception {
		loginIntent("102", "qwerty");
		final OrderListActivity list = center();
		rows(list, 2);
		final MenuItem item = search(list);
		item.expandActionView();
		((SearchView) item.getActionView()).setQuery("cinema", false);
		// The lower-case query "cinema" matches "Cinema", so the filter here ignores case.
		assertEquals(List.of("Cinema -> Tbilisi airport"), rows(list, 1));
		((SearchView) item.getActionView()).setQuery("harbour", false);
		// the list has one row before and after: the order's row is gone once the new list is in
		waitFor(FRAME, () -> list.findViewById(R.id.rv_orders).findViewById(R.id.order_text) == null);
		// With no match, the single row left is the orders_empty text.
		assertEquals(List.of(list.getString(R.string.orders_empty)), rows(list, 1));
	}

	@Test
	public void ordersThatComeAreCountedAsNewUntilTheDriverGoesToThem() throws Exception {
		// Giving 6001 to driver 101 hides it from 102 when the list first loads; freeing it later
		// makes it arrive as a new order.
		server.orders.get("6001").driver = "101";
		loginIntent("102", "qwerty");
		final OrderListActivity list = center();
		assertEquals(List.of("Cinema -> Tbilisi airport"), rows(list, 1));
		final TextView button = list.findViewById(R.id.new_orders_button);
		assertEquals(View.GONE, button.getVisibility());

		server.orders.get("6001").driver = null;
		// Waits up to a second for a refresh to bring the freed order in.
		waitFor(Duration.ofSeconds(1), () -> button.getVisibility() == View.VISIBLE);
		// One arrived order gives the button new_orders_count with 1.
		assertEquals(list.getString(R.string.new_orders_count, 1), button.getText().toString());
		assertEquals(List.of("Freedom square 3 -> Railway station", "Cinema -> Tbilisi airport"), rows(list, 2));
		button.performClick();
		waitFor(FRAME, () -> button.getVisibility() == View.GONE);
	}

	@Test
	public void autoAssignedOrdersPutTheListInSearchMode() throws Exception {
		// Driver 101's orders are auto-assigned, so the list opens in search mode.
		loginIntent("101", "secret");
		final OrderListActivity list = center();
		final View panel = list.findViewById(R.id.v_zones_panel);
		waitFor(FRAME, () -> panel.getVisibility() == View.VISIBLE);
		assertFalse(search(list).isVisible());
		// Showing the zones finishes the list and starts the advertising screen named below.
		list.findViewById(R.id.b_show_zones).performClick();
		assertTrue(list.isFinishing());
		assertEquals("com.quararo.auto_assign_filters.advertising.AdvertisingActivity",
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aGroupTheServerDoesNotKnowSaysSo() throws Exception {
		loginIntent("102", "qwerty");
		// Group "99" is unknown to the server: the list shows the server fault toast and keeps its
		// adapter empty.
		final OrderListActivity list = open("99", GroupType.ZONES, "Gone", "zone");
		waitFor(FRAME, () -> list.getString(R.string.ServerFaultText).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, ((RecyclerView) list.findViewById(R.id.rv_orders)).getAdapter().getItemCount());
	}
}
