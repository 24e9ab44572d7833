package com.quararo.zones_groups.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;
import com.priravik.driver.app.ApplicationContext;
import com.quararo.zones_groups.orderlist.OrderListActivity;
import com.quararo.zones_groups.orderlist.OrderListArgs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.AppState;
import app.GroupsSettings;

/**
 * The groups tab (GroupsFragment, hosted as the framework hosts a tab: in the fragment container
 * of the app's base activity): the groups from the server with their counts, polled; what a row
 * opens; the saved sort and the section filters.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsFragmentTest extends ServerTestBase {

	/** the main looper moved on a little each round: the first request waits 100 ms, rows lay out on frames */
	private static final Duration STEP = Duration.ofMillis(50);

	/** The app's base activity with a container holding the tab. */
	public static class Host extends base.BaseActivity {
		@Override
		protected void onCreate(android.os.Bundle savedInstanceState) {
			setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
			super.onCreate(savedInstanceState);
			final FrameLayout root = new FrameLayout(this);
			root.setId(View.generateViewId());
			setContentView(root);
			if (savedInstanceState == null)
				getSupportFragmentManager().beginTransaction().replace(root.getId(), newTab(), "tab").commitNow();
		}

		protected Fragment newTab() {
			return new GroupsFragment();
		}
	}

	@Before
	public void freshProcess() {
		AppState.groupsCache.clear();
		GroupsSettings.zonesFirst = false;
		GroupsSettings.showAllOrders = true;
		GroupsSettings.showAllZones = true;
	}

	private static RecyclerView list(Host host) {
		return host.findViewById(R.id.groups_list);
	}

	/** the row at the position, as the list shows it */
	static View row(RecyclerView list, int position) {
		final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
		final RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
		adapter.bindViewHolder(holder, position);
		return holder.itemView;
	}

	static int count(RecyclerView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
	}

	/** the rows shown: a header's name, or an item's name with its counts */
	private static List<String> rows(RecyclerView list) {
		final List<String> rows = new ArrayList<>();
		for (int i = 0; i < count(list); i++) {
			final View row = row(list, i);
			final TextView header = row.findViewById(R.id.group_name);
			if (header != null) {
				rows.add("# " + header.getText());
				continue;
			}
			final TextView drivers = row.findViewById(R.id.group_item_drivers);
			rows.add(((TextView) row.findViewById(R.id.group_item_name)).getText() + " " + ((TextView) row.findViewById(R.id.group_item_orders)).getText()
					+ (drivers.getVisibility() == View.VISIBLE ? " " + drivers.getText() : ""));
		}
		return rows;
	}

	private static Host open() {
		return Robolectric.buildActivity(Host.class).setup().get();
	}

	@Test
	public void groupsWithCountsArePolled() throws Exception {
		loginIntent("103", "zones");
		ApplicationContext.setUpdPeriod(1);
		final Host host = open();
		final RecyclerView list = list(host);
		waitFor(STEP, () -> count(list) == 8);
		assertEquals(List.of("# Orders", "All orders Orders: 3", "Urgent Orders: 1", "My tariffs Orders: 2",
				"# Zones", "Center Orders: 2 Drivers: 2", "Railway station Orders: 1 Drivers: 1", "Industrial Orders: 0 Drivers: 0"), rows(list));
		assertEquals("1", lastRequest("GetGroups").args.get("fullinfo"));

		// the order at the station is taken: the next poll (counts only) shows it gone
		server.orders.get("6003").driver = "201";
		waitFor(STEP, () -> rows(list).contains("Railway station Orders: 0 Drivers: 1"));
		assertNull(lastRequest("GetGroups").args.get("fullinfo"));
		assertEquals("All orders Orders: 2", rows(list).get(1));
	}

	@Test
	public void aRowOpensItsOrders() throws Exception {
		loginIntent("103", "zones");
		final Host host = open();
		final RecyclerView list = list(host);
		waitFor(STEP, () -> count(list) == 8);
		row(list, 5).performClick();
		final Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(OrderListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("11", group(intent).getKey());
		assertEquals("Center", group(intent).getName());
		assertEquals(com.quararo.zones_groups.GroupType.ZONES, group(intent).getType());
		assertEquals(2, group(intent).getOrdersCount());
	}

	@Test
	public void theBannerOpensTheNotifications() throws Exception {
		// driver 103: a minor problem, unread
		loginIntent("103", "zones");
		final Host host = open();
		final View banner = host.findViewById(R.id.system_notification_widget);
		waitFor(STEP, () -> banner.getVisibility() == View.VISIBLE);
		banner.findViewById(R.id.container).performClick();
		final Intent intent = started(notifications.SystemNotificationsActivity.class, host);
		assertTrue(intent.getBooleanExtra("has_back_action", false));
	}

	@Test
	public void savedSortAndSectionFilters() throws Exception {
		loginIntent("103", "zones");
		// the zones' order as the sort screen (ZonesSortActivity) saved it; an id no longer served is skipped
		prefs().edit().putString(prefs.PrefKeys.sortOrderKey("zones", "103"), "13\n99\n12\n11").commit();
		final Host host = open();
		final RecyclerView list = list(host);
		waitFor(STEP, () -> count(list) == 8);
		assertEquals(List.of("# Zones", "Industrial Orders: 0 Drivers: 0", "Railway station Orders: 1 Drivers: 1", "Center Orders: 2 Drivers: 2"),
				rows(list).subList(4, 8));

		// only the zones with orders
		final View zonesShowAll = row(list, 4).findViewById(R.id.group_show_all);
		zonesShowAll.performClick();
		waitFor(STEP, () -> count(list) == 7);
		assertFalse(GroupsSettings.showAllZones);
		assertEquals(List.of("# Zones", "Railway station Orders: 1 Drivers: 1", "Center Orders: 2 Drivers: 2"), rows(list).subList(4, 7));

		// the zones first, from the toolbar's menu
		final androidx.appcompat.widget.Toolbar toolbar = host.findViewById(R.id.toolbar);
		toolbar.getMenu().performIdentifierAction(R.id.action_sort, 0);
		waitFor(STEP, () -> "# Zones".equals(rows(list).get(0)));
		assertTrue(GroupsSettings.zonesFirst);
		assertTrue(prefs().getBoolean("groups_zones_first", false));
	}

	@Test
	public void aFailedPollKeepsTheList() throws Exception {
		loginIntent("103", "zones");
		ApplicationContext.setUpdPeriod(1);
		final Host host = open();
		final RecyclerView list = list(host);
		waitFor(STEP, () -> count(list) == 8);
		final List<String> shown = rows(list);
		// the server no longer knows the session, and the station's order is taken meanwhile
		prefs().edit().putString("token", "stale").commit();
		server.orders.get("6003").driver = "201";
		// two polls refused (the second is sent only once the first's reply is handled): the list stays
		waitFor(STEP, () -> stale() >= 2);
		assertEquals(shown, rows(list));
	}

	private int stale() {
		int count = 0;
		synchronized (server.requests) {
			for (dispatch.DispatchServer.Request r : server.requests)
				count += r.command.equals("GetGroups") && "stale".equals(r.args.get("token")) ? 1 : 0;
		}
		return count;
	}

	/** the group the order list is opened with */
	static OrderListArgs.OrderGroupInfo group(Intent intent) {
		return ((OrderListArgs) intent.getParcelableExtra("extra_zone_info")).getOrderGroupInfo();
	}
}
