/*
 * Drives the login screen under Robolectric against the server inherited from ServerTestBase. Each
 * test launches LoginActivity, fills the callsign and password fields and clicks a view, then
 * waits for the result. That result is an activity start recorded by the activity's shadow, a
 * dialog or toast text, or a change on the server or in saved preferences. A successful login is
 * checked three ways: the "login" extra of the started MainActivity intent,
 * DriverApplication.isLoggedIn, and the match between the server's session and the saved "token".
 */
package com.priravik.driver.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.markupartist.android.widget.ActionBar;
import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.responses.LoginResponse;
import com.priravik.driver.ui.activities.MainActivity;
import com.priravik.driver.util.XLocale;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTestBase {

	/**
	 * setup() runs create, start and resume, so views exist before the test touches them; the
	 * controller is dropped, so later lifecycle steps go through the activity itself.
	 */
	private LoginActivity launch(Intent intent) {
		final ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
		return controller.get();
	}

	private LoginActivity launch() {
		return launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
	}

	/**
	 * Sets the text directly, with no key events; an empty string leaves the field blank, as the
	 * restore-password test needs.
	 */
	private static void type(LoginActivity activity, String callsign, String password) {
		((EditText) activity.findViewById(R.id.callsign)).setText(callsign);
		((EditText) activity.findViewById(R.id.password)).setText(password);
	}

	/**
	 * Holds the intent in a one-element array because the lambda can only write through an
	 * effectively final holder. getNextStartedActivity removes the entry it returns, so a later
	 * call will not see this intent again. Fails unless the first started activity is
	 * MainActivity.
	 */
	private static Intent waitForMainActivity(LoginActivity activity) throws InterruptedException {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	@Test
	public void rightPasswordLogsInAndOpensTheMainScreen() throws Exception {
		final LoginActivity activity = launch();
		type(activity, "101", "secret");
		activity.findViewById(R.id.loginbutton).performClick();

		final Intent main = waitForMainActivity(activity);
		final LoginResponse login = main.getParcelableExtra("login");
		assertEquals(1, login.success);
		assertTrue(DriverApplication.isLoggedIn);
		assertEquals("101", prefs().getString("callsign", null));
		assertEquals("secret", prefs().getString("password", null));
		// The saved token must equal the session the server issued for 101, and the next assertion
		// rules out both being null, which would also pass this equality.
		assertEquals(server.sessionOf("101"), prefs().getString("token", null));
		assertNotNull(server.sessionOf("101"));
	}

	@Test
	public void startingTheAppDuringASessionOpensTheMainScreenWithoutLoggingInAgain() throws Exception {
		final LoginActivity activity = launch();
		type(activity, "101", "secret");
		activity.findViewById(R.id.loginbutton).performClick();
		waitForMainActivity(activity);
		// Counts the server's requests after the first login, so the second launch can be shown to
		// send none.
		final int requests = server.requests.size();

		final LoginActivity again = launch();
		waitForMainActivity(again);
		// The second instance forwards to MainActivity and finishes because of the state the first
		// login left.
		assertTrue(again.isFinishing());
		assertEquals(requests, server.requests.size());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		final LoginActivity activity = launch();
		type(activity, "101", "guess");
		activity.findViewById(R.id.loginbutton).performClick();

		waitFor(() -> dialogText().contains("Wrong callsign or password"));
		assertFalse(DriverApplication.isLoggedIn);
		assertNull(server.sessionOf("101"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void restorePasswordSendsItBySmsOrByCall() throws Exception {
		final LoginActivity activity = launch();
		// Only the callsign is filled; the password stays empty.
		type(activity, "101", "");
		// Mode 0 clicks the chooser's first item and mode 1 its second, both for callsign 101, so
		// the server records two entries in loop order.
		for (int mode = 0; mode < 2; mode++) {
			final View restore = activity.findViewById(R.id.restorepasswordbutton);
			// The restore button is disabled after each use, so each round waits for it to be
			// enabled again.
			waitFor(restore::isEnabled);
			restore.performClick();
			final AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(modes).clickOnItem(mode);
			final String expected = mode == 0 ? "sent by SMS to ***0101" : "call with the password at ***0101";
			waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(expected));
			// the button comes back 5 s after the fields
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		}
		assertEquals("[101 SMS, 101 CALL]", server.sentPasswords.toString());
	}

	@Test
	public void languageChoiceRestartsTheScreenKeepingTheFields() throws Exception {
		final LoginActivity activity = launch();
		type(activity, "101", "secret");
		final RadioGroup languages = activity.findViewById(R.id.languages);
		RadioButton other = null;
		// Takes the first unchecked radio button, which is any language other than the current
		// one, and stops as soon as one is found.
		for (int i = 0; i < languages.getChildCount() && other == null; i++)
			if (!((RadioButton) languages.getChildAt(i)).isChecked())
				other = (RadioButton) languages.getChildAt(i);
		assertNotNull("a second language", other);
		// Uses the button's view id as an index into language_codes, so the check depends on the
		// ids running from 0 in that array's order.
		final Locale chosen = XLocale.getLocale(activity.getResources().getStringArray(R.array.language_codes)[other.getId()]);
		other.performClick();

		final Intent[] restart = new Intent[1];
		// The restart intent is captured and relaunched below, so the new instance gets whatever
		// the activity put into it.
		waitFor(() -> (restart[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertTrue(activity.isFinishing());
		assertEquals(chosen.getLanguage(), Preferences.language);

		final LoginActivity again = launch(restart[0]);
		assertEquals(chosen.getLanguage(), again.getResources().getConfiguration().locale.getLanguage());
		// Any label other than the English "Log in" shows that the chosen language's strings were
		// loaded.
		assertNotEquals("Log in", ((TextView) again.findViewById(R.id.loginbutton)).getText().toString());
		assertEquals("101", ((EditText) again.findViewById(R.id.callsign)).getText().toString());
		assertEquals("secret", ((EditText) again.findViewById(R.id.password)).getText().toString());
	}

	@Test
	public void dayNightActionSwitchesTheTheme() throws Exception {
		final LoginActivity activity = launch();
		// Remembers the starting theme, so the check works whatever the starting theme is.
		final int theme = Preferences.theme;
		final ActionBar bar = activity.findViewById(R.id.actionbar);
		bar.getActionAt(0).performClick();

		waitFor(() -> shadowOf(activity).getNextStartedActivity() != null);
		assertNotEquals(theme, Preferences.theme);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backSendsLogOutAndLeaves() throws Exception {
		// Seeds a server session and the matching saved token, so leaving has a session to end.
		server.sessions.put("t-101", "101");
		prefs().edit().putString("token", "t-101").commit();
		final LoginActivity activity = launch();
		activity.onBackPressed();

		assertTrue(activity.isFinishing());
		// The logout completes after finish, so the test waits for the server to drop the session
		// and then checks that LogOut was the last command.
		waitFor(() -> server.sessionOf("101") == null);
		assertEquals("LogOut", server.requests.get(server.requests.size() - 1).command);
	}

	@Test
	public void savedCredentialsLogInBehindTheSplash() throws Exception {
		// With credentials already saved, launching logs in by itself, with the splash shown and
		// the form hidden meanwhile.
		prefs().edit().putString("callsign", "101").putString("password", "secret").commit();
		final LoginActivity activity = launch();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.login_layout).getVisibility());

		waitForMainActivity(activity);
		assertTrue(DriverApplication.isLoggedIn);
		assertEquals(server.sessionOf("101"), prefs().getString("token", null));
	}

	@Test
	public void silentServerShowsTheConnectionError() throws Exception {
		final int port;
		// Port 0 asks the OS for a free port, and the socket closes at once, so nothing listens
		// there when the app connects.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		prefs().edit().putString("server_url", "http://127.0.0.1:" + port + "/").commit();
		final LoginActivity activity = launch();
		type(activity, "101", "secret");
		activity.findViewById(R.id.loginbutton).performClick();

		// Reads the expected text from resources, so the check follows the app's configured
		// language.
		final String text = activity.getString(R.string.ConnectionErrorText);
		waitFor(() -> dialogText().contains(text));
		assertFalse(DriverApplication.isLoggedIn);
	}
}
