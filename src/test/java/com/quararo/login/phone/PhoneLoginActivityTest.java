/*
 * Drives the phone login screen under Robolectric against the test server. Each test opens the
 * activity, types a phone and presses continue. It then reads the code the server issued through
 * PhoneLogin and types it back, or types a wrong one. The helpers open and askForCode must run in
 * that order, because the code field exists only after continue succeeds. The assertions check the
 * views, the server's sessions and codes, and the preferences the screen writes after a login.
 */
package com.quararo.login.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;
import com.priravik.driver.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import dispatch.PhoneLogin;

/** Logging in with a phone number and the code sent to it, as CallsignLoginActivity opens the screen. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginActivityTest extends ServerTestBase {

	/** The phone of the drivers 201 (Batumi Express) and 170 (Rustavi Taxi). */
	private static final String PHONE = "+995555120201";

	/**
	 * Builds the activity and runs setup (create, start, resume) with an explicit intent, so each
	 * call gives a fresh screen with no saved state.
	 */
	private static PhoneLoginActivity open() {
		return Robolectric.buildActivity(PhoneLoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PhoneLoginActivity.class)).setup().get();
	}

	/** The code screen, after asking for a code for the phone. */
	private static void askForCode(PhoneLoginActivity screen, String phone) throws InterruptedException {
		((EditText) screen.findViewById(R.id.iet_phone)).setText(phone);
		final View next = screen.findViewById(R.id.b_continue);
		// The continue button must already be enabled for a typed phone; otherwise performClick
		// does nothing and the wait below never succeeds.
		assertTrue(next.isEnabled());
		next.performClick();
		// Polls until the code field appears, which marks the switch to the code step once the
		// server has answered.
		waitFor(() -> screen.findViewById(R.id.iet_code) != null);
	}

	@Test
	public void logInWithTheCodeInTheOrganizationPicked() throws Exception {
		final PhoneLoginActivity screen = open();
		askForCode(screen, PHONE);
		// Reads the code the server holds for the phone, so the test can type the right one and
		// build a wrong one that differs from it.
		final String code = PhoneLogin.of(server).codeOf(PHONE);
		// Right after a code is sent, resend stays disabled while its timer runs.
		assertFalse(screen.findViewById(R.id.btn_resend).isEnabled());

		// a wrong code is the code's error, and logs nobody in
		((EditText) screen.findViewById(R.id.iet_code)).setText(code.equals("000000") ? "111111" : "000000");
		final TextView error = screen.findViewById(R.id.tv_code_error);
		// Waits on visibility, since the error shows only after the server has checked the code.
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals("Wrong code", error.getText().toString());
		// A wrong code creates no session for driver 170.
		assertNull(server.sessionOf("170"));

		((EditText) screen.findViewById(R.id.iet_code)).setText(code);
		// A one-element array lets the lambda hand the found list back, since a captured local
		// must be effectively final.
		final RecyclerView[] list = new RecyclerView[1];
		// The phone belongs to two organizations, so exactly two rows are awaited, which also
		// keeps the loop below in bounds.
		waitFor(() -> (list[0] = screen.findViewById(R.id.list)) != null && list[0].getChildCount() == 2);
		View rustavi = null;
		// Row order is not assumed: the row is matched by its title, and if no title matches,
		// rustavi stays null and the click throws.
		for (int i = 0; i < 2; i++)
			if ("Rustavi Taxi".contentEquals(((TextView) list[0].getChildAt(i).findViewById(R.id.title)).getText()))
				rustavi = list[0].getChildAt(i);
		rustavi.performClick();

		final Intent main = started(MainActivity.class, screen);
		// A phone login stores the picked callsign and the server's session token, and leaves no
		// password in the preferences.
		assertEquals("170", prefs().getString("callsign", null));
		assertEquals(server.sessionOf("170"), prefs().getString("token", null));
		assertNull(prefs().getString("password", null));
		assertNotNull(main.getParcelableExtra("login"));
		// The login screen closes itself once the main screen is started.
		assertTrue(screen.isFinishing());
		// the code is spent
		assertNull(PhoneLogin.of(server).codeOf(PHONE));
	}

	@Test
	public void aNewCodeIsSentOnceTheResendTimerIsOver() throws Exception {
		// Cuts the server's resend time to two seconds so the countdown ends within the test's
		// wait.
		PhoneLogin.of(server).setResendTime(2000);
		final PhoneLoginActivity screen = open();
		askForCode(screen, PHONE);
		final String first = PhoneLogin.of(server).codeOf(PHONE);
		final View resend = screen.findViewById(R.id.btn_resend);
		assertFalse(resend.isEnabled());

		// the screen counts the server's resend time down on its own clock, then offers a new code
		waitFor(Duration.ofMillis(100), resend::isEnabled);
		// When the countdown ends, the timer text hides and the resend button turns on.
		assertEquals(View.GONE, screen.findViewById(R.id.tv_resend_timer).getVisibility());
		resend.performClick();
		// Resend turns off again once the new code is requested, which starts a new countdown.
		waitFor(() -> !resend.isEnabled());
		// The server now holds the newly sent code for the phone.
		final String second = PhoneLogin.of(server).codeOf(PHONE);
		assertNotNull(second);
		assertNotSame(first, second);
		// The timer text is shown again for the new countdown.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_resend_timer).getVisibility());
	}

	@Test
	public void theFormShowsItsFieldsAndItsPolicyLinkOpensThePrivacyPage() throws Exception {
		// Keeps the controller so the same activity can be recreated later in the test.
		final ActivityController<PhoneLoginActivity> controller = Robolectric.buildActivity(PhoneLoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PhoneLoginActivity.class)).setup();
		final PhoneLoginActivity screen = controller.get();
		final TextView policy = screen.findViewById(R.id.tv_policy);
		// Waits until the policy text carries exactly one clickable span, which marks the link as
		// ready.
		waitFor(() -> policy.getText() instanceof Spanned && ((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class).length == 1);
		// the country's name stands in its field, beside the field's arrow
		final int[] name = new int[2], arrow = new int[2];
		screen.findViewById(R.id.tv_country).getLocationInWindow(name);
		final View icon = screen.findViewById(com.google.android.material.R.id.text_input_end_icon);
		icon.getLocationInWindow(arrow);
		// The vertical ranges of the country name and the end icon overlap: each top lies above
		// the other's bottom, so both sit on one row.
		assertTrue(name[1] < arrow[1] + icon.getHeight() && arrow[1] < name[1] + screen.findViewById(R.id.tv_country).getHeight());
		// the switch to the callsign login is not written white on the white screen
		assertNotEquals(Color.WHITE, ((TextView) screen.findViewById(R.id.b_next)).getCurrentTextColor());

		((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class)[0].onClick(policy);
		// Clicking the span starts a view of the server's page URL with name=privacy.
		assertEquals(server.url() + "Page?name=privacy", shadowOf(screen).getNextStartedActivity().getDataString());
		// the screen made anew (the phone turned) opens the page no second time
		controller.recreate();
		// Idling the main looper runs whatever the recreated screen posted, so a repeated launch
		// would show up in the next check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void aPhoneOfNoDriverGetsNoCode() throws Exception {
		final PhoneLoginActivity screen = open();
		((EditText) screen.findViewById(R.id.iet_phone)).setText("+995555999999");
		// The server refuses a phone that belongs to no driver.
		screen.findViewById(R.id.b_continue).performClick();
		final TextView error = screen.findViewById(R.id.tv_phone_error);
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals("No driver has this phone number", error.getText().toString());
		// No code step appears, and the server holds no code for that phone.
		assertNull(screen.findViewById(R.id.iet_code));
		assertNull(PhoneLogin.of(server).codeOf("+995555999999"));
	}
}
