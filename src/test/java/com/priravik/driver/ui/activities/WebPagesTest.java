/*
 * Robolectric tests of WebViewActivity, which shows the server's pages and treats links in the
 * app's own scheme as commands. Links are followed by calling the WebView client's
 * shouldOverrideUrlLoading directly. Each command's effect is read from whether the activity
 * finishes, its result code, a toast, a dialog or the next started activity. The scheme is not
 * written into the test: scheme() takes it from WebViewActivity's class resource, and link() finds
 * command links in the page the server serves.
 */
package com.priravik.driver.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.webkit.WebView;

import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.DriverApplication;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** WebViewActivity: the headers of the page it loads, the link commands of its pages, the agreement. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends ServerTestBase {

	/** The scheme of the app's link commands, as WebViewActivity's own pattern names it. */
	private static String scheme() throws Exception {
		// Reads the resource as ISO-8859-1 so that each byte maps to one char, then takes the
		// first lowercase word between ^ and : as the scheme.
		try (InputStream in = WebViewActivity.class.getResourceAsStream("WebViewActivity.class")) {
			final Matcher m = Pattern.compile("\\^([a-z]+):").matcher(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
			assertTrue(m.find());
			return m.group(1) + ":";
		}
	}

	private static WebViewActivity open(Intent intent) {
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	/** The link of the page at the address (as the stand-in serves it) that gives the app the command. */
	private static String link(String url, String command) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// The command is quoted so that characters such as the parenthesis in send( match
			// literally, and the link runs up to the closing quote of href.
			final Matcher m = Pattern.compile("href=\"(" + Pattern.quote(scheme() + command) + "[^\"]*)\"")
					.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			assertTrue(command, m.find());
			return m.group(1);
		}
	}

	/** Follows a link of the page as the WebView does; true when the app handled it. */
	private static boolean follow(WebViewActivity page, String url) {
		final WebView view = page.findViewById(R.id.webview);
		// Calls the hook the WebView runs before loading a link; true means the app took the link
		// instead of loading it.
		return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
	}

	@Test
	public void thePageGetsTheSessionHeadersAndItsLinksCommandTheApp() throws Exception {
		login("101", "secret");
		final String rules = server.url() + "Page?name=rules";
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("web_url", rules);
		WebViewActivity page = open(intent);
		final WebView view = page.findViewById(R.id.webview);
		assertEquals(rules, shadowOf(view).getLastLoadedUrl());
		final Map<String, String> headers = shadowOf(view).getLastAdditionalHttpHeaders();
		// Driver 101's session goes with the page request as the Token header.
		assertEquals(server.sessionOf("101"), headers.get("Token"));
		assertTrue(headers.containsKey("Udid") && headers.containsKey("FontScale"));
		// A plain server address is not taken over, so the WebView loads it itself.
		assertFalse(follow(page, rules));

		final String scheme = scheme();
		final String[] commands = {"closeapp", "closebrowser", "tabinfo", "toast('Paid')"};
		// Expected result codes, in the same order as the commands; each command finishes the
		// page, so a fresh page is opened for every one.
		final int[] results = {108, Activity.RESULT_CANCELED, 105, 107};
		for (int i = 0; i < commands.length; i++) {
			page = open(intent);
			follow(page, scheme + commands[i]);
			assertTrue(commands[i], page.isFinishing());
			assertEquals(commands[i], results[i], shadowOf(page).getResultCode());
		}
		// The toast from toast('Paid') shows only once the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Paid", ShadowToast.getTextOfLatestToast());

		page = open(intent);
		// driverinfo starts the profile screen and closes the page.
		assertTrue(follow(page, scheme + "driverinfo"));
		started(ProfileActivity.class, page);
		assertTrue(page.isFinishing());

		page = open(intent);
		// The %20 in the message are decoded into spaces before it is shown.
		assertTrue(follow(page, scheme + "msg('Call%20the%20office')"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialogText().contains("Call the office"));
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the message dialog closes the page with 107, the same code as the toast
		// command.
		assertTrue(page.isFinishing());
		assertEquals(107, shadowOf(page).getResultCode());
	}

	@Test
	public void aPendingAgreementComesFirstAndIsAcceptedByItsPage() throws Exception {
		final MainActivity main = login("160", "terms");
		final Intent started = started(WebViewActivity.class, main);
		assertEquals(server.url() + "Page?name=agreement", started.getStringExtra("web_url"));
		final WebViewActivity page = open(started);
		// While the agreement is pending, back does not close its page.
		page.onBackPressed();
		assertFalse(page.isFinishing());

		// The accept link is taken from the agreement page itself, where it starts with the send(
		// command.
		assertTrue(follow(page, link(started.getStringExtra("web_url"), "send(")));
		waitFor(() -> page.isFinishing() && ShadowToast.getTextOfLatestToast() != null);
		assertEquals("The agreement is accepted", ShadowToast.getTextOfLatestToast());
		assertEquals("", ApplicationContext.agreementUrl);
		// The server has cleared the pending agreement for driver 160.
		assertNull(server.drivers.get("160").agreement);

		// the app started again logs in without the agreement
		DriverApplication.isLaunched = DriverApplication.isLoggedIn = false;
		loginIntent("160", "terms");
		assertTrue(TextUtils.isEmpty(ApplicationContext.agreementUrl));
	}

	@Test
	public void theMainMenuOpensTheCitysPageWhoseLinkOpensTheProfile() throws Exception {
		final MainActivity main = login("101", "secret");
		// Waits for the balance in the title, so the menu is prepared after the login data is
		// shown.
		waitFor(() -> title(main).contains("250.00 GEL"));
		final Menu menu = new RoboMenu(main);
		// Preparing the menu into a RoboMenu shows the web item's title without a real options
		// menu.
		main.onPrepareOptionsMenu(menu);
		assertEquals("Driver news", menu.findItem(R.id.menu_web).getTitle().toString());
		assertTrue(shadowOf(main).clickMenuItem(R.id.menu_web));
		final Intent intent = started(WebViewActivity.class, main);
		final WebViewActivity page = open(intent);
		assertTrue(follow(page, link(intent.getStringExtra("web_url"), "driverinfo")));
		started(ProfileActivity.class, page);
	}
}
