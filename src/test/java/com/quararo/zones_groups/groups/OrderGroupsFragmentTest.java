/*
 * Tests the order groups tab by reusing the groups tab's host activity and swapping in
 * OrderGroupsFragment through newTab. Each test logs in driver 103, builds the host, and waits
 * until the adapter holds eight items. Rows are read through GroupsFragmentTest's helpers, which
 * bind a fresh view holder per position, so they reflect the adapter's data rather than laid-out
 * children. One test checks what the rows show and what a zone opens. The other folds the zones
 * and checks what the headers' buttons and the toolbar's filter start, taking each intent from the
 * host's shadow in the order the clicks started them.
 */
package com.quararo.zones_groups.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;
import com.quararo.zones_groups.GroupType;
import com.quararo.zones_groups.filtertariff.FilterTariffActivity;
import com.quararo.zones_groups.orderlist.OrderListActivity;
import com.quararo.zones_groups.zonessort.SortZonesActivity;
import com.quararo.zones_groups.zonessort.ZonesSortActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The order groups tab (OrderGroupsFragment, hosted as the groups tab is): groups and zones with counts; what they open. */
@RunWith(RobolectricTestRunner.class)
public class OrderGroupsFragmentTest extends ServerTestBase {

	/**
	 * Step handed to waitFor between checks of each condition.
	 */
	private static final Duration FRAME = Duration.ofMillis(20);

	/**
	 * Keeps the parent host's theme, container and commitNow of the tab, so the only difference
	 * from the groups tab's setup is the fragment created.
	 */
	public static class Host extends GroupsFragmentTest.Host {
		@Override
		protected Fragment newTab() {
			return new OrderGroupsFragment();
		}
	}

	/** the rows: a group's title, or a zone's name with its count and markers (m: mine, u: urgent) */
	private static List<String> rows(RecyclerView list) {
		final List<String> rows = new ArrayList<>();
		for (int i = 0; i < GroupsFragmentTest.count(list); i++) {
			final View row = GroupsFragmentTest.row(list, i);
			final TextView title = row.findViewById(R.id.tv_title);
			// Only header rows carry tv_title; item rows fall through to name, count and markers,
			// so "Industrial " means an empty count text and both markers hidden.
			if (title != null)
				rows.add("# " + title.getText());
			else
				rows.add(((TextView) row.findViewById(R.id.tv_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_count)).getText()
						+ (row.findViewById(R.id.left_marker).getVisibility() == View.VISIBLE ? " m" : "")
						+ (row.findViewById(R.id.right_marker).getVisibility() == View.VISIBLE ? " u" : ""));
		}
		return rows;
	}

	/**
	 * The one-element array hands the built host back to the caller, while the return value gives
	 * the list it will click on.
	 */
	private static RecyclerView open(Host[] host) throws InterruptedException {
		host[0] = Robolectric.buildActivity(Host.class).setup().get();
		final RecyclerView list = host[0].findViewById(R.id.rv_groups);
		// Eight items are two headers, three order groups and three zones.
		waitFor(FRAME, () -> GroupsFragmentTest.count(list) == 8);
		return list;
	}

	@Test
	public void groupsWithZonesAndAZoneOpensItsOrders() throws Exception {
		loginIntent("103", "zones");
		final Host[] host = new Host[1];
		final RecyclerView list = open(host);
		// Read as name, count, then markers: "Center 2 m u" is two orders with both the mine and
		// the urgent marker visible.
		assertEquals(List.of("# Orders", "All orders 3 m u", "Urgent 1 u", "My tariffs 2 m", "# Zones", "Center 2 m u", "Railway station 1 m", "Industrial "),
				rows(list));

		// Position 5 is Center, the first zone after the four order rows and the zones' header.
		GroupsFragmentTest.row(list, 5).performClick();
		final Intent intent = shadowOf(host[0]).getNextStartedActivity();
		assertEquals(OrderListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("11", GroupsFragmentTest.group(intent).getKey());
		assertEquals(GroupType.ZONES, GroupsFragmentTest.group(intent).getType());
	}

	@Test
	public void foldingAndWhatTheGroupsOpen() throws Exception {
		loginIntent("103", "zones");
		final Host[] host = new Host[1];
		final RecyclerView list = open(host);

		// the zones folded in, and out again
		GroupsFragmentTest.row(list, 4).findViewById(R.id.iv_expand).performClick();
		// Folding the zones' header drops its three zones: 8 items become 5. The header is
		// re-bound each time because row returns a new holder.
		waitFor(FRAME, () -> GroupsFragmentTest.count(list) == 5);
		GroupsFragmentTest.row(list, 4).findViewById(R.id.iv_expand).performClick();
		waitFor(FRAME, () -> GroupsFragmentTest.count(list) == 8);

		// only the orders' header has the edit button: it sorts the orders
		assertEquals(View.GONE, GroupsFragmentTest.row(list, 4).findViewById(R.id.btn_edit).getVisibility());
		// Row 0 is the orders' header, whose edit button opens the sort screen for the orders
		// rather than the zones.
		GroupsFragmentTest.row(list, 0).findViewById(R.id.btn_edit).performClick();
		Intent intent = shadowOf(host[0]).getNextStartedActivity();
		assertEquals(SortZonesActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(GroupType.ORDERS, intent.getSerializableExtra("group_type"));

		// a header opens its group's settings (the zones' sort and auto filter)
		GroupsFragmentTest.row(list, 4).findViewById(R.id.v_content).performClick();
		intent = shadowOf(host[0]).getNextStartedActivity();
		assertEquals(ZonesSortActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("zones", intent.getStringExtra("type"));

		// the filter opens the tariff filter
		final androidx.appcompat.widget.Toolbar toolbar = host[0].findViewById(R.id.toolbar);
		toolbar.getMenu().performIdentifierAction(R.id.actionFilter, 0);
		intent = shadowOf(host[0]).getNextStartedActivity();
		assertEquals(FilterTariffActivity.class.getName(), intent.getComponent().getClassName());
		// getNextStartedActivity consumes the queue, so null here shows the filter started just
		// the one screen.
		assertNull(shadowOf(host[0]).getNextStartedActivity());
	}
}
