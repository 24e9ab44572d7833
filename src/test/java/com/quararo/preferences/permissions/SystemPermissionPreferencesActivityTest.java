/*
 * Opens the system permissions preference screen through an ActivityController, kept so the
 * activity can later be paused and resumed. The test finds the location row by title and checks
 * that its summary reads not granted. It taps the row and expects the app-details settings page
 * for this package. Granting both location permissions on the application shadow and then pausing
 * and resuming must change the summary to granted.
 */
package com.quararo.preferences.permissions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The system permissions, as Android starts the screen: each with its state; a tap opens the system's page. */
@RunWith(RobolectricTestRunner.class)
public class SystemPermissionPreferencesActivityTest extends ServerTestBase {

	/** The row of the title. */
	private static View row(RecyclerView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// android.R.id.title is the title view of a standard preference row; rows without one
			// are skipped.
			final TextView view = list.getChildAt(i).findViewById(android.R.id.title);
			if (view != null && title.contentEquals(view.getText()))
				return list.getChildAt(i);
		}
		return null;
	}

	private static String summary(View row) {
		return ((TextView) row.findViewById(android.R.id.summary)).getText().toString();
	}

	@Test
	public void eachPermissionWithItsStateOpensItsSystemPage() throws Exception {
		final ActivityController<SystemPermissionPreferencesActivity> controller = Robolectric.buildActivity(
				SystemPermissionPreferencesActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SystemPermissionPreferencesActivity.class)).setup();
		final SystemPermissionPreferencesActivity screen = controller.get();
		assertEquals("System permissions", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
		final RecyclerView list = screen.findViewById(androidx.preference.R.id.recycler_view);
		final String location = screen.getString(R.string.permission_wizard_location_title);
		waitFor(() -> row(list, location) != null);
		assertEquals(screen.getString(R.string.permission_not_granted), summary(row(list, location)));

		row(list, location).performClick();
		final Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
		// The page is opened for this app alone, through a package: URI in the intent data.
		assertEquals("package:" + screen.getPackageName(), page.getData().toString());

		// granted there: the state is read again when the screen comes back
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		// No result comes back from the page in this test, so the pause and resume are what make
		// the screen read the grant.
		controller.pause().resume();
		waitFor(() -> screen.getString(R.string.permission_granted).equals(summary(row(list, location))));
	}
}
