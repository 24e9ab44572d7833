package com.quararo.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.driver.OrderTestBase;
import com.priravik.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Driving to a point of the order: the address picker, shown by an activity as the framework shows
 * a dialog, then the navigator picker; the app picked gets the point's position.
 */
@RunWith(RobolectricTestRunner.class)
public class PickAddressFragmentTest extends OrderTestBase {

	/** The rows of the dialog's list, once it shows the count. */
	private static RecyclerView rows(DialogFragment dialog, int count) throws InterruptedException {
		final RecyclerView[] list = new RecyclerView[1];
		waitFor(() -> {
			ShadowLooper.idleMainLooper();
			return dialog.getView() != null && (list[0] = dialog.getView().findViewById(R.id.rvItems)) != null
					&& list[0].getChildCount() == count;
		});
		return list[0];
	}

	private static void pick(RecyclerView list, int id, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (text.contentEquals(((TextView) list.getChildAt(i).findViewById(id)).getText())) {
				list.getChildAt(i).performClick();
				return;
			}
		throw new AssertionError("no row " + text);
	}

	private static PickAddressFragment pickAddress(FragmentActivity host) {
		final PickAddressFragment dialog = new PickAddressFragment();
		final Bundle args = new Bundle();
		args.putString("orderId", "5002");
		dialog.setArguments(args);
		dialog.show(host.getSupportFragmentManager(), "pick_address");
		return dialog;
	}

	/** The geo: intent the host started, for the navigator's package, at the position. */
	private static void opened(FragmentActivity host, String pkg, double lat, double lon) throws InterruptedException {
		final Intent[] next = new Intent[1];
		waitFor(() -> {
			ShadowLooper.idleMainLooper();
			return (next[0] = shadowOf(host).getNextStartedActivity()) != null;
		});
		assertEquals(Intent.ACTION_VIEW, next[0].getAction());
		assertEquals(pkg, next[0].getPackage());
		assertEquals("geo", next[0].getData().getScheme());
		final String[] position = next[0].getData().getSchemeSpecificPart().split("\\?")[0].split(",");
		assertEquals(lat, Double.parseDouble(position[0]), 1e-5);
		assertEquals(lon, Double.parseDouble(position[1]), 1e-5);
	}

	@Test
	public void openThePointInTheNavigatorPickedThenInTheOneKept() throws Exception {
		order("MISSION_START", true);
		login("102", "qwerty");
		final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

		// the order's points, then the navigators offered, the first time
		final PickAddressFragment address = pickAddress(host);
		pick(rows(address, 2), R.id.tvActionTitle, "Central market");
		assertEquals("5002", lastRequest("GetOrderAddresses").args.get("ID"));
		final PickNavigatorFragment[] navigator = new PickNavigatorFragment[1];
		waitFor(() -> {
			ShadowLooper.idleMainLooper();
			return (navigator[0] = (PickNavigatorFragment) host.getSupportFragmentManager().findFragmentByTag("pick_navigator")) != null;
		});
		pick(rows(navigator[0], 2), R.id.tvTitle, "OsmAnd");
		opened(host, "net.osmand", 41.5500, 44.9980);
		assertEquals("OsmAnd", prefs().getString("navigators", null));
		ShadowLooper.idleMainLooper();
		assertTrue(navigator[0].isRemoving() || !navigator[0].isAdded());

		// the navigator kept opens the next point picked at once
		pick(rows(pickAddress(host), 2), R.id.tvActionTitle, "Tbilisi highway 3");
		opened(host, "net.osmand", 41.5560, 44.9890);
	}
}
