package com.quararo.zones_groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.remote.dto.Groups;
import com.quararo.zones_groups.zonessort.ZonesSortActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.AppState;

/** Sorting the zones and their destination whitelist, as the groups list's funnel opens it (ZonesSortActivity, "type" zones). */
@RunWith(RobolectricTestRunner.class)
public class ZonesSortActivityTest extends ServerTestBase {

	/** the main looper moved on a frame each round: the lists lay their rows out on frames */
	private static final java.time.Duration FRAME = java.time.Duration.ofMillis(20);

	@Test
	public void dragAndWhitelistAreSaved() throws Exception {
		loginIntent("103", "zones");
		// the groups the groups list has loaded, and the driver on shift (as the status poll tells)
		final String reply = new java.util.Scanner(new java.net.URL(server.url() + "GetGroups?fullinfo=1&token="
				+ server.sessionOf("103")).openStream()).useDelimiter("\\A").next();
		for (Groups g : new Gson().fromJson(reply, Groups[].class))
			AppState.groupsCache.put(g.type, g);
		ApplicationContext.currentDriverStatus = "EMPTY";

		final ZonesSortActivity screen = Robolectric.buildActivity(ZonesSortActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ZonesSortActivity.class).putExtra("type", "zones")).setup().get();
		final RecyclerView list = screen.findViewById(R.id.list);
		final CheckBox autoFilter = screen.findViewById(R.id.enable);
		// the whitelist of the server (Railway station) turns the auto filter on
		waitFor(FRAME, autoFilter::isChecked);
		assertEquals(3, list.getChildCount());
		assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.check)).isChecked());

		// locked at first: unlocked, Center is dragged below Railway station; Industrial joins the whitelist
		final Toolbar toolbar = screen.findViewById(R.id.toolbar);
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.handle).getVisibility());
		toolbar.getMenu().performIdentifierAction(R.id.unlock, 0);
		waitFor(FRAME, () -> list.getChildViewHolder(list.getChildAt(0)).getBindingAdapterPosition() == 0);
		dragCallback(list).onMove(list, list.getChildViewHolder(list.getChildAt(0)), list.getChildViewHolder(list.getChildAt(1)));
		((CheckBox) list.getChildAt(2).findViewById(R.id.check)).performClick();
		screen.findViewById(R.id.apply).performClick();

		waitFor(FRAME, screen::isFinishing);
		assertEquals("|12|13|", lastRequest("SetDestinationWhitelist").args.get("zones"));
		assertEquals("Destinations: Railway station, Industrial", ShadowToast.getTextOfLatestToast());
		assertEquals("12\n11\n13", prefs().getString(prefs.PrefKeys.sortOrderKey("zones", "103"), null));
		assertEquals("Railway station", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void unchangedAtHomeSendsNothing() throws Exception {
		loginIntent("103", "zones");
		final String reply = new java.util.Scanner(new java.net.URL(server.url() + "GetGroups?fullinfo=1&token="
				+ server.sessionOf("103")).openStream()).useDelimiter("\\A").next();
		for (Groups g : new Gson().fromJson(reply, Groups[].class))
			AppState.groupsCache.put(g.type, g);
		ApplicationContext.currentDriverStatus = "IN_HOME";
		final ZonesSortActivity screen = Robolectric.buildActivity(ZonesSortActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ZonesSortActivity.class).putExtra("type", "zones")).setup().get();
		final CheckBox autoFilter = screen.findViewById(R.id.enable);
		waitFor(FRAME, autoFilter::isChecked);
		// at home the auto filter is not offered: its box is hidden, and the zones stay unlocked
		assertEquals(View.GONE, autoFilter.getVisibility());
		final RecyclerView list = screen.findViewById(R.id.list);
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.handle).getVisibility());
		// the whitelist is kept as the server has it: nothing is sent, and the screen closes with its message
		screen.findViewById(R.id.apply).performClick();
		assertTrue(screen.isFinishing());
		assertEquals("The order has not changed", ShadowToast.getTextOfLatestToast());
		assertEquals(null, lastRequest("SetDestinationWhitelist"));
		assertEquals(null, prefs().getString(prefs.PrefKeys.sortOrderKey("zones", "103"), null));
	}
}
