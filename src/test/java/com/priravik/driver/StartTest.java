/*
 * Checks that launching through the manifest's launcher, via StartApp.startLauncher, creates
 * DriverApplication1 as the application and opens LoginActivity. The login screen must show
 * callsign and password fields, a login button labelled with the LogIn string, an enabled
 * password-restore button, and one language choice for each entry of the languages array.
 */
package com.priravik.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.priravik.driver.activities.LoginActivity;
import com.priravik.driver.app.DriverApplication1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app starts from its manifest (application and launcher) to the login form.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static View shown(Activity activity, int id) {
		final View view = activity.findViewById(id);
		// Fails when the id is not in the layout or when the view or an ancestor is not visible,
		// so each check below also asserts that the view is on screen.
		assertTrue(view != null && view.isShown());
		return view;
	}

	@Test
	public void launcherShowsTheLoginForm() throws Exception {
		final Activity activity = StartApp.startLauncher();
		assertTrue(RuntimeEnvironment.getApplication() instanceof DriverApplication1);
		assertTrue(activity instanceof LoginActivity);
		assertTrue(shown(activity, R.id.callsign) instanceof EditText);
		assertTrue(shown(activity, R.id.password) instanceof EditText);
		assertEquals(activity.getString(R.string.LogIn), ((TextView) shown(activity, R.id.loginbutton)).getText().toString());
		assertTrue(shown(activity, R.id.restorepasswordbutton).isEnabled());
		final RadioGroup languages = (RadioGroup) shown(activity, R.id.languages);
		assertEquals(activity.getResources().getStringArray(R.array.languages).length, languages.getChildCount());
	}

}
