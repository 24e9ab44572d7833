package com.quararo.zones_groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;
import com.quararo.zones_groups.zonessort.SortZonesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Sorting the zones as the order groups open it (SortZonesActivity.start): the order dragged is saved on the server. */
@RunWith(RobolectricTestRunner.class)
public class SortZonesActivityTest extends ServerTestBase {

	/** the main looper moved on a frame each round: the lists lay their rows out on frames */
	private static final java.time.Duration FRAME = java.time.Duration.ofMillis(20);

	private static SortZonesActivity open() {
		return Robolectric.buildActivity(SortZonesActivity.class, new Intent(RuntimeEnvironment.getApplication(), SortZonesActivity.class)
				.putExtra("group_type", GroupType.ZONES)).setup().get();
	}

	private static List<String> names(RecyclerView list) {
		final List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.text_view)).getText().toString());
		return names;
	}

	@Test
	public void draggedOrderIsSavedOnTheServer() throws Exception {
		loginIntent("103", "zones");
		final SortZonesActivity screen = open();
		final RecyclerView list = screen.findViewById(R.id.rv_recycler_view);
		waitFor(FRAME, () -> list.getChildCount() == 3);
		assertEquals(List.of("Center", "Railway station", "Industrial"), names(list));

		// an unchanged order is not sent
		screen.findViewById(R.id.b_clear).performClick();
		assertTrue(screen.isFinishing());
		assertEquals("The order has not changed", ShadowToast.getTextOfLatestToast());

		final SortZonesActivity again = open();
		final RecyclerView rows = again.findViewById(R.id.rv_recycler_view);
		waitFor(FRAME, () -> rows.getChildCount() == 3);
		dragCallback(rows).onMove(rows, rows.getChildViewHolder(rows.getChildAt(0)), rows.getChildViewHolder(rows.getChildAt(2)));
		// the screen shows the order dragged, the one that is saved
		waitFor(FRAME, () -> List.of("Railway station", "Industrial", "Center").equals(names(rows)));
		again.findViewById(R.id.b_clear).performClick();
		waitFor(FRAME, again::isFinishing);
		assertEquals("The order is saved", ShadowToast.getTextOfLatestToast());
		assertEquals("12,13,11", lastRequest("SetGroupsSort").args.get("ids"));

		// the lists show it: the zones come in that order from now on
		final SortZonesActivity third = open();
		final RecyclerView sorted = third.findViewById(R.id.rv_recycler_view);
		waitFor(FRAME, () -> sorted.getChildCount() == 3 && "Railway station".equals(names(sorted).get(0)));
		assertEquals(List.of("Railway station", "Industrial", "Center"), names(sorted));
	}
}
