/*
 * Tests the callsign login screen as start2 starts it from a plain activity, given an intent of
 * MainActivity that carries the extra from=push. The tests cover what the form shows, and a right
 * password that finishes the screen and forwards the intent with the login, session and saved
 * credentials. They also cover a wrong password, empty fields, an unreachable server, the terms
 * and legal links, the switch to phone login and the country picker. One test goes on into
 * MainActivity with DriverService1 bound, to see the session in use. The map flag is cleared
 * before each test.
 */
package com.quararo.login.callsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.responses.LoginResponse;
import com.priravik.driver.service.DriverService1;
import com.priravik.driver.ui.activities.MainActivity;
import com.quararo.login.country.PickCountryActivity;
import com.quararo.login.phone.PhoneLoginActivity;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dispatch.DispatchServer;

/**
 * The newer callsign login, started as start2 starts it with the intent to go on to (the old main
 * screen's), against the dispatch-server stand-in's Auth.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsignLoginActivityTest extends ServerTestBase {

	/**
	 * The Robolectric application is used to build intents and to reach its shadow for service
	 * binding and activity checks.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** No map on the main screen's info tab (it would warn first about the SD card for its tiles). */
	@Before
	public void withoutTheMap() {
		// The flag is static, so it is cleared before every test so that MainActivity never
		// reaches the map.
		Preferences.visibileMapView = false;
	}

	/** The screen as start2 starts it, given an intent of the main screen that carries an extra of its own. */
	private CallsignLoginActivity open(boolean phoneLoginEnabled) {
		// The from=push extra is checked later, to show that the intent handed to start2 is the
		// one the screen goes on to.
		final Intent main = new Intent(app, MainActivity.class).putExtra("from", "push");
		// A throwaway activity calls start2; the intent it started is read back from its shadow.
		final Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		CallsignLoginActivity.start2(from, main, true, phoneLoginEnabled);
		final Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(CallsignLoginActivity.class.getName(), intent.getComponent().getClassName());
		// setup creates, starts and resumes the screen with the intent that start2 built.
		return Robolectric.buildActivity(CallsignLoginActivity.class, intent).setup().get();
	}

	private CallsignLoginActivity open() {
		return open(true);
	}

	/**
	 * Fills the callsign into phoneInput and the password, then taps enter.
	 */
	private static void logIn(CallsignLoginActivity screen, String callsign, String password) {
		((EditText) screen.findViewById(R.id.phoneInput)).setText(callsign);
		((EditText) screen.findViewById(R.id.passwordInput)).setText(password);
		screen.findViewById(R.id.enter).performClick();
	}

	/** The URL of the link the screen opened last (a view intent). */
	private static String opened(CallsignLoginActivity screen) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each call sees a
		// later start.
		final Intent view = shadowOf(screen).getNextStartedActivity();
		assertNotNull("a link opened", view);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return view.getDataString();
	}

	/**
	 * Reads the whole body as UTF-8; try-with-resources closes the stream even when the read
	 * fails.
	 */
	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void theFormShowsTheSavedCallsignAndItsRows() {
		// commit writes synchronously, so the saved callsign is there before the screen reads it.
		prefs().edit().putString("callsign", "101").commit();
		final CallsignLoginActivity screen = open();
		assertEquals("101", ((EditText) screen.findViewById(R.id.phoneInput)).getText().toString());
		// The resource entry name is the assert message, so a failure names the row that was not
		// visible.
		for (int id : new int[]{R.id.countryInputLayout, R.id.phoneInputLayout, R.id.passwordInputLayout, R.id.enter,
				R.id.legal, R.id.termsText, R.id.help_btn, R.id.qrLoginButton})
			assertEquals(screen.getResources().getResourceEntryName(id), View.VISIBLE, screen.findViewById(id).getVisibility());
		// With no country chosen, the field shows the select_country prompt.
		assertEquals(screen.getString(R.string.select_country), ((TextView) screen.findViewById(R.id.countryInput)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
	}

	@Test
	public void rightPasswordGoesOnToTheGivenIntentWithTheLogin() throws Exception {
		final CallsignLoginActivity screen = open();
		logIn(screen, "101", "secret");

		final Intent main = started(MainActivity.class, screen);
		assertTrue(screen.isFinishing());
		assertEquals("push", main.getStringExtra("from"));
		final LoginResponse login = main.getParcelableExtra("login");
		// success 1 marks the login response as accepted.
		assertEquals(1, login.success);
		// The intent carries FLAG_ACTIVITY_CLEAR_TASK.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		final DispatchServer.Request auth = lastRequest("Auth");
		assertEquals("101", auth.args.get("callsign"));
		assertEquals("secret", auth.args.get("password"));
		// A callsign with nothing saved is sent with cityid "0"; compare "-1" for the saved
		// callsign 201 below.
		assertEquals("0", auth.args.get("cityid"));
		assertTrue(DriverApplication.isLoggedIn);
		assertTrue(DriverApplication.isLaunched);
		assertEquals("101", prefs().getString("callsign", null));
		assertEquals("secret", prefs().getString("password", null));
		assertNotNull(server.sessionOf("101"));
		// The token saved in prefs is the session the server issued for 101.
		assertEquals(server.sessionOf("101"), prefs().getString("token", null));

		// the old main screen takes it from there: its driver service polls with the session
		service = Robolectric.setupService(DriverService1.class);
		// bindService for DriverService1 now returns this service's binder, so MainActivity talks
		// to the service built here.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DriverService1.class), service.onBind(null));
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		final String inHome = activity.getString(R.string.StatusInHome);
		// The title must show both the in-home status and 250.00, which comes from polling with
		// the session.
		waitFor(() -> title(activity).contains(inHome) && title(activity).contains("250.00"));
	}

	@Test
	public void theSameCallsignAgainKeepsItsCity() throws Exception {
		prefs().edit().putString("callsign", "201").commit();
		final CallsignLoginActivity screen = open();
		logIn(screen, "201", "sea");
		started(MainActivity.class, screen);
		// Entering the saved callsign 201 again sends cityid "-1".
		assertEquals("-1", lastRequest("Auth").args.get("cityid"));
	}

	@Test
	public void wrongPasswordShowsTheServersErrorAndStays() throws Exception {
		final CallsignLoginActivity screen = open();
		logIn(screen, "101", "guess");

		// The error dialog shows the server's message text.
		waitFor(() -> dialogText().contains("Wrong callsign or password"));
		assertTrue(dialogText().contains(screen.getString(R.string.error_title)));
		assertFalse(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(DriverApplication.isLoggedIn);
		assertNull(server.sessionOf("101"));
		assertNull(prefs().getString("token", null));
		// The progress bar is hidden again after the failure.
		assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());

		// closed, the dialog lets the next error show, and the right password goes on
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		logIn(screen, "101", "secret");
		started(MainActivity.class, screen);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void emptyFieldsShowTheirErrorLinesAndSendNothing() throws Exception {
		final CallsignLoginActivity screen = open();
		logIn(screen, "", "");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.phoneTextError).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.passwordTextError).getVisibility());

		((EditText) screen.findViewById(R.id.phoneInput)).setText("101");
		// Typing a callsign hides only its own error line, as INVISIBLE rather than GONE; the
		// password error stays.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.phoneTextError).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.passwordTextError).getVisibility());
		screen.findViewById(R.id.enter).performClick();
		// With the password still empty, no Auth request is sent.
		assertNull(lastRequest("Auth"));
	}

	@Test
	public void noServerShowsTheNetworkError() throws Exception {
		final int port;
		// Port 0 asks the system for a free port; the socket closes at once, so nothing listens
		// there and the connection is refused.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// server_url sends the app's requests to that closed port.
		prefs().edit().putString("server_url", "http://127.0.0.1:" + port + "/").commit();
		final CallsignLoginActivity screen = open();
		logIn(screen, "101", "secret");

		final String text = screen.getString(R.string.network_error_message);
		waitFor(() -> dialogText().contains(text));
		assertFalse(screen.isFinishing());
		assertFalse(DriverApplication.isLoggedIn);
	}

	@Test
	public void theTermsLinkOpensTheServersTermsPage() throws Exception {
		final CallsignLoginActivity screen = open();
		final TextView terms = screen.findViewById(R.id.termsText);
		assertTrue(terms.getText().toString(), terms.getText().toString().contains(screen.getString(R.string.terms_of_use2)));
		// Exactly one clickable span exists in the terms text, and it is a LinkClickSpan.
		final ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
		assertEquals(1, links.length);
		assertTrue(links[0] instanceof LinkClickSpan);
		// Calling onClick on the span stands for a tap on the link.
		links[0].onClick(terms);

		final String url = opened(screen);
		assertEquals(server.url() + "Page?name=terms", url);
		// Fetches the opened URL from the test server over HTTP, to show that the link leads to a
		// real terms page.
		assertTrue(get(url).contains("Terms of use"));
	}

	@Test
	public void aLinkThatCannotOpenSaysSo() {
		final CallsignLoginActivity screen = open();
		// With checkActivities on, starting an intent that no activity resolves throws
		// ActivityNotFoundException, which the screen turns into the open_url_error toast.
		shadowOf(app).checkActivities(true);
		screen.findViewById(R.id.legal).performClick();
		assertEquals(screen.getString(R.string.open_url_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theSwitchOpensThePhoneLogin() {
		final CallsignLoginActivity screen = open();
		screen.findViewById(R.id.help_btn).performClick();
		final Intent phone = shadowOf(screen).getNextStartedActivity();
		assertEquals(PhoneLoginActivity.class.getName(), phone.getComponent().getClassName());
		// The phone login is opened in the app's own package, and the callsign screen stays open.
		assertEquals(app.getPackageName(), phone.getComponent().getPackageName());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void withoutThePhoneLoginTheSwitchSaysSo() {
		// start2 gets phoneLoginEnabled false, so the switch shows a toast instead of starting
		// anything.
		final CallsignLoginActivity screen = open(false);
		screen.findViewById(R.id.help_btn).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals(screen.getString(R.string.phone_login_not_offered), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCountryPickedShowsInItsField() throws Exception {
		final CallsignLoginActivity screen = open();
		screen.findViewById(R.id.countryInput).performClick();
		final PickCountryActivity pick = view(PickCountryActivity.class, screen);
		final ListView list = pick.findViewById(android.R.id.list);
		// The first row of the country list is picked.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(pick.isFinishing());
		// The field shows the display name of region code GE in the default locale.
		assertEquals(new java.util.Locale("", "GE").getDisplayCountry(),
				((TextView) screen.findViewById(R.id.countryInput)).getText().toString());
	}
}
