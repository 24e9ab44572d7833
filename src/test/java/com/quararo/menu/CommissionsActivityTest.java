package com.quararo.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;
import com.priravik.screen.menu_impl.CommissionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The commissions (CommissionsActivity and its graph) against the stand-in's Commissions part, as driver 101. */
@RunWith(RobolectricTestRunner.class)
public class CommissionsActivityTest extends ServerTestBase {

	private CommissionsActivity open() throws Exception {
		loginIntent("101", "secret");
		return Robolectric.buildActivity(CommissionsActivity.class).setup().get();
	}

	private static NavController nav(CommissionsActivity activity) {
		return ((NavHostFragment) activity.getSupportFragmentManager().findFragmentByTag("COMMISSIONS")).getNavController();
	}

	private static Fragment shown(CommissionsActivity activity) {
		return activity.getSupportFragmentManager().findFragmentByTag("COMMISSIONS").getChildFragmentManager().getPrimaryNavigationFragment();
	}

	/** The view showing the text, once it is there (the screen laid out as a tall one: its lists show all their rows). */
	private static View waitForText(CommissionsActivity activity, String text) throws InterruptedException {
		final View[] found = new View[1];
		waitFor(() -> {
			final Fragment f = shown(activity);
			if (f == null || f.getView() == null)
				return false;
			f.getView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
			f.getView().layout(0, 0, 1080, 6000);
			return (found[0] = withText(f.getView(), text)) != null;
		});
		return found[0];
	}

	/** The list row showing the text now, or null. */
	private static View rowNow(CommissionsActivity activity, String text) {
		final Fragment f = shown(activity);
		if (f == null || f.getView() == null)
			return null;
		f.getView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
		f.getView().layout(0, 0, 1080, 6000);
		View view = withText(f.getView(), text);
		while (view != null && !(view.getParent() instanceof RecyclerView))
			view = (View) view.getParent();
		return view;
	}

	/** The list row showing the text. */
	private static View row(CommissionsActivity activity, String text) throws InterruptedException {
		View view = waitForText(activity, text);
		while (!(view.getParent() instanceof RecyclerView))
			view = (View) view.getParent();
		return view;
	}

	@Test
	public void theUnpaidCommissionsShowAsCardsAndOneIsPaidFromTheBalance() throws Exception {
		final CommissionsActivity activity = open();
		// a card (CommissionView) for each period still to pay, with its sum
		final View sum = waitForText(activity, "27.00");
		assertTrue(sum.getParent().getParent() instanceof CommissionView);
		assertNotNull(waitForText(activity, "9.00"));
		assertNotNull(waitForText(activity, "Add funds (balance 250.00)"));

		// the row of the plan (its tariff and car) opens the commissions in detail; pay the oldest unpaid
		row(activity, "Per order 10%").performClick();
		waitForText(activity, "To pay for Week 50: 27.00");
		waitForText(activity, "Pay").performClick();
		waitForText(activity, "To pay for Week 51: 9.00");
		assertEquals(223.0, server.drivers.get("101").balance, 0.001);

		// the header's buttons: the info, and the payments made
		waitForText(activity, "Payments").performClick();
		assertNotNull(waitForText(activity, "Week 50: 27.00"));
		activity.getOnBackPressedDispatcher().onBackPressed();
		waitForText(activity, "Info").performClick();
		assertNotNull(waitForText(activity, "How commissions work"));

		// back on the plan, the period paid is gone and the balance is the new one
		activity.getOnBackPressedDispatcher().onBackPressed();
		waitForText(activity, "Pay");
		activity.getOnBackPressedDispatcher().onBackPressed();
		assertNotNull(waitForText(activity, "Add funds (balance 223.00)"));
		assertNull(rowNow(activity, "27.00"));
	}

	@Test
	public void aCommissionAboveTheBalanceIsNotPaid() throws Exception {
		loginIntent("102", "qwerty");
		final CommissionsActivity activity = Robolectric.buildActivity(CommissionsActivity.class).setup().get();
		row(activity, "Daily 15.00").performClick();
		waitForText(activity, "Pay").performClick();
		waitFor(() -> "Not enough money: the balance is -15.50".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertNotNull(waitForText(activity, "To pay for Week 50: 15.00"));
		assertEquals(-15.5, server.drivers.get("102").balance, 0.001);
	}

	@Test
	public void theTariffPickedIsApplied() throws Exception {
		final CommissionsActivity activity = open();
		waitForText(activity, "Per order 10%");
		nav(activity).navigate(R.id.change_tariff_fragment);
		row(activity, "Daily 15.00").performClick();
		shown(activity).getView().findViewById(R.id.button_apply).performClick();
		waitFor(() -> nav(activity).getCurrentDestination().getId() == R.id.commissions_fragment);
		assertEquals("2", lastRequest("CommissionTariffSet").args.get("id"));
	}

	@Test
	public void theCarPickedIsCountedAtOnce() throws Exception {
		final CommissionsActivity activity = open();
		waitForText(activity, "Per order 10%");
		nav(activity).navigate(R.id.change_driver_auto_fragment);
		row(activity, "Skoda Octavia").performClick();
		// the server has it: the list comes again with the car selected
		waitFor(() -> {
			final View row = rowNow(activity, "Skoda Octavia");
			return row != null && ((android.widget.RadioButton) row.findViewById(R.id.rb_selected)).isChecked();
		});
		assertEquals("c2", lastRequest("CommissionCarSet").args.get("id"));
		shown(activity).getView().findViewById(R.id.btn_close).performClick();
		waitFor(() -> nav(activity).getCurrentDestination().getId() == R.id.commissions_fragment);
	}
}
