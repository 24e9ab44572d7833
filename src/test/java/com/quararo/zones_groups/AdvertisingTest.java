/*
 * Checks two screens started by their own intents: the advertising onboarding and the auto-assign
 * filters promo. The onboarding loads its texts from the server (GetAdvertisingOnboarding). Its
 * positive button sends ApproveAdvertisingOnboarding, shows a toast and finishes with RESULT_OK;
 * its negative button finishes at once with RESULT_CANCELED. The promo's primary button starts the
 * zones sort screen for a result and closes when that result comes back; its secondary button
 * closes it directly.
 */
package com.quararo.zones_groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;
import com.quararo.auto_assign_filters.advertising.AdvertisingActivity;
import com.quararo.zones_groups.advertising.UniversalAdvertisingOnboardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The order lists' advertising onboarding and the auto-assign filters promo, started by their intents. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisingTest extends ServerTestBase {

	/** the main looper moved on a frame each round: the lists lay their rows out on frames */
	private static final java.time.Duration FRAME = java.time.Duration.ofMillis(20);

	/**
	 * Builds the activity with an explicit intent, and setup takes it through creation to resumed
	 * so its views exist.
	 */
	private static <A extends Activity> A open(Class<A> screen) {
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	@Test
	public void onboardingApprovedOnTheServer() throws Exception {
		loginIntent("101", "secret");
		final UniversalAdvertisingOnboardingActivity screen = open(UniversalAdvertisingOnboardingActivity.class);
		// The header appears only once the onboarding has come from the server, so it is polled.
		waitFor(FRAME, () -> screen.findViewById(R.id.q_dialog_header) != null);
		assertEquals("Orders with a fixed price", ((TextView) screen.findViewById(R.id.q_dialog_header)).getText().toString());
		assertEquals("Cancel the order", ((TextView) screen.findViewById(R.id.q_dialog_negative)).getText().toString());
		// written so that it shows on the white screen
		assertNotEquals(Color.WHITE, ((TextView) screen.findViewById(R.id.q_dialog_negative)).getCurrentTextColor());

		screen.findViewById(R.id.q_dialog_positive).performClick();
		// Finishing waits for the approval reply, so it is polled rather than checked at once.
		waitFor(FRAME, screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("Thank you, the order stays requested", ShadowToast.getTextOfLatestToast());
		// Both the load and the approval reached the server.
		assertTrue(lastRequest("GetAdvertisingOnboarding") != null && lastRequest("ApproveAdvertisingOnboarding") != null);

		// the other button leaves without the result
		final UniversalAdvertisingOnboardingActivity again = open(UniversalAdvertisingOnboardingActivity.class);
		// A new instance loads the texts again before its negative button can be used.
		waitFor(FRAME, () -> again.findViewById(R.id.q_dialog_negative) != null);
		again.findViewById(R.id.q_dialog_negative).performClick();
		// The negative button finishes straight away, with no server call to wait for.
		assertTrue(again.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
	}

	@Test
	public void promoOpensTheAutoFilter() throws Exception {
		loginIntent("101", "secret");
		final AdvertisingActivity promo = open(AdvertisingActivity.class);
		promo.findViewById(R.id.button_primary).performClick();
		// Robolectric records the intent together with its request code instead of starting the
		// filters screen.
		final ShadowActivity.IntentForResult filters = shadowOf(promo).getNextStartedActivityForResult();
		assertEquals("com.quararo.zones_groups.zonessort.ZonesSortActivity", filters.intent.getComponent().getClassName());
		assertEquals("zones", filters.intent.getStringExtra("type"));
		assertEquals(224, filters.requestCode);
		// back from the filters, the promo closes
		shadowOf(promo).receiveResult(filters.intent, Activity.RESULT_CANCELED, null);
		// A canceled result from the filters is enough to close the promo.
		assertTrue(promo.isFinishing());

		// A fresh promo, to check that the secondary button closes it without starting anything.
		final AdvertisingActivity later = open(AdvertisingActivity.class);
		later.findViewById(R.id.button_secondary).performClick();
		assertTrue(later.isFinishing());
	}
}
