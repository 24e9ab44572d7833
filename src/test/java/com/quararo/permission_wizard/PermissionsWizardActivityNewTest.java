/*
 * Drives the permission wizard under Robolectric the way a calling screen would. open() calls the
 * companion start() from a bare activity, reads back the intent that start() fired, and builds the
 * wizard from it. answer() then plays the system dialog's part for the last permission request,
 * and text() and shown() read the current page. One test goes through location, notifications and
 * the battery notice to MainActivity, then checks that a second open goes straight there. The
 * other refuses location, visits the settings page and presses back, which ends the login.
 */
package com.quararo.permission_wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.ui.activities.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The permissions wizard after a login, as its start() opens it, on Android 15 (Robolectric's SDK 35). */
@RunWith(RobolectricTestRunner.class)
public class PermissionsWizardActivityNewTest extends ServerTestBase {

	/** The wizard as a screen's PermissionsWizardActivityNew.start(screen, login) opens it. */
	private static PermissionsWizardActivityNew open(Intent login) {
		// A bare Activity, set up through its lifecycle, acts as the calling screen, and its
		// shadow records whatever start() launches.
		final Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		PermissionsWizardActivityNew.Companion.start(from, login);
		// The wizard is built from the very intent start() fired, so any extras start() puts on it
		// reach the activity as they would in the app.
		final Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(PermissionsWizardActivityNew.class, intent).setup().get();
	}

	/** The driver answers the system's permission dialog the wizard opened. */
	private static void answer(PermissionsWizardActivityNew screen, String permission, boolean grant) {
		// Robolectric shows no dialog. The shadow keeps the last requestPermissions call, and the
		// assertion checks that the wizard asked for this permission first in that call's array.
		final ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
		assertEquals(permission, request.requestedPermissions[0]);
		// The grant is made before the callback, so any permission check the wizard makes while
		// handling the result already sees it granted. A refusal leaves the grants as they were.
		if (grant)
			shadowOf(screen.getApplication()).grantPermissions(permission);
		screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
		// Idling the main looper runs whatever the wizard posted while handling the result, before
		// the caller asserts on the page.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Casts to TextView, so the id must name a TextView or a subclass of it, such as the Button
	 * behind b_continue.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Only VISIBLE counts: a view that is INVISIBLE or GONE reads as not shown.
	 */
	private static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void asksForEachPermissionThenGoesOnToTheLogin() throws Exception {
		final Intent login = loginIntent("102", "qwerty");
		final PermissionsWizardActivityNew screen = open(login);

		// location: required, so it can be neither skipped nor put off for good
		assertEquals(screen.getString(R.string.permission_wizard_location_title), text(screen, R.id.tv_title));
		assertFalse(shown(screen, R.id.b_skip));
		assertFalse(shown(screen, R.id.cb_dont_show_again));
		assertEquals(screen.getString(R.string.permission_wizard_allow), text(screen, R.id.b_continue));
		// Tapping continue on the location page raises the request that answer() then checks.
		screen.findViewById(R.id.b_continue).performClick();
		answer(screen, Manifest.permission.ACCESS_FINE_LOCATION, true);

		// notifications: optional; the driver does not want to be asked again
		assertEquals(screen.getString(R.string.permission_wizard_notifications_title), text(screen, R.id.tv_title));
		assertTrue(shown(screen, R.id.b_skip));
		((CheckBox) screen.findViewById(R.id.cb_dont_show_again)).setChecked(true);
		// The box is checked before skip is tapped, so the skip is stored as permanent; the second
		// open() at the end relies on this.
		screen.findViewById(R.id.b_skip).performClick();

		// the battery notice needs no answer
		assertEquals(screen.getString(R.string.permission_wizard_battery_title), text(screen, R.id.tv_title));
		assertEquals(screen.getString(R.string.permission_wizard_continue), ((Button) screen.findViewById(R.id.b_continue)).getText().toString());
		screen.findViewById(R.id.b_continue).performClick();

		// The assertSame checks that MainActivity gets the same login object that start() was
		// given. CLEAR_TASK means back cannot return to the wizard.
		final Intent main = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertSame(login.getParcelableExtra("login"), main.getParcelableExtra("login"));
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(DriverApplication.isLaunched);

		// the next time nothing is left to ask: location granted, notifications put off, the notice seen
		final PermissionsWizardActivityNew again = open(login);
		// On setup the wizard forwards at once to MainActivity, with no page waiting for a tap.
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRefusedRequiredPermissionLeadsToTheSettingsAndBackClosesTheApp() throws Exception {
		final Intent login = loginIntent("102", "qwerty");
		final PermissionsWizardActivityNew screen = open(login);
		screen.findViewById(R.id.b_continue).performClick();
		answer(screen, Manifest.permission.ACCESS_FINE_LOCATION, false);

		// refused, and the system would not ask again: only the settings can grant it
		assertEquals(screen.getString(R.string.permission_wizard_location_title), text(screen, R.id.tv_title));
		assertEquals(screen.getString(R.string.permission_wizard_open_settings), text(screen, R.id.b_continue));
		screen.findViewById(R.id.b_continue).performClick();
		// The settings page is started for a result. RESULT_CANCELED stands for coming back
		// without granting, and the wizard must then show the location page again.
		final ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
		shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		// idleFor, unlike idle, moves the looper's clock on two seconds, so delayed work posted on
		// return also runs before the page is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// back from the settings without it: the same page
		assertEquals(screen.getString(R.string.permission_wizard_location_title), text(screen, R.id.tv_title));

		assertTrue(DriverApplication.isLoggedIn);
		// Back on the required page ends the session: the activity finishes and isLoggedIn turns
		// false.
		screen.getOnBackPressedDispatcher().onBackPressed();
		assertTrue(screen.isFinishing());
		assertFalse(DriverApplication.isLoggedIn);
		// and the main screen is not opened
		for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; )
			assertFalse(MainActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName()));
	}
}
