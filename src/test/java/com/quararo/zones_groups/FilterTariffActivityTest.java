package com.quararo.zones_groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;
import com.quararo.zones_groups.filtertariff.FilterTariffActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tariff filter, as the groups lists open it: the tariffs picked are saved, and "My tariffs" follows them. */
@RunWith(RobolectricTestRunner.class)
public class FilterTariffActivityTest extends ServerTestBase {

	/** the main looper moved on a frame each round: the lists lay their rows out on frames */
	private static final java.time.Duration FRAME = java.time.Duration.ofMillis(20);

	private static CheckBox tariff(RecyclerView list, int i) {
		return list.getChildAt(i).findViewById(R.id.cb_tariff);
	}

	@Test
	public void pickedTariffsAreSavedAndFilterTheLists() throws Exception {
		loginIntent("103", "zones");
		final FilterTariffActivity screen = Robolectric.buildActivity(FilterTariffActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FilterTariffActivity.class)).setup().get();
		final RecyclerView list = screen.findViewById(R.id.rv_tariffs);
		waitFor(FRAME, () -> list.getChildCount() == 2);
		assertEquals("Econom", tariff(list, 0).getText().toString());
		assertTrue(tariff(list, 0).isChecked());
		assertFalse(tariff(list, 1).isChecked());

		tariff(list, 0).performClick();
		tariff(list, 1).performClick();
		screen.findViewById(R.id.b_save).performClick();
		waitFor(FRAME, screen::isFinishing);
		assertEquals("comfort", lastRequest("SetTariffFilter").args.get("tariffs"));

		// the list "My tariffs" (-7) holds the waiting orders of the tariffs picked: the comfort one of Rustavi
		final String groups = new java.util.Scanner(new java.net.URL(server.url() + "GetGroups?fullinfo=1&token="
				+ server.sessionOf("103")).openStream()).useDelimiter("\\A").next();
		assertTrue(groups, groups.contains("{\"id\":\"-7\",\"ordersCount\":1,"));
	}
}
