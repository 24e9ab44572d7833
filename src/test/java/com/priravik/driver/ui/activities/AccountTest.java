/*
 * Checks the account screens as driver 101: the profile, adding funds through a billing page,
 * unbinding a card, sending money to driver 102 and buying a shift. Screens are opened through the
 * main menu or a click, taken from the started intent and built with Robolectric; results such as
 * a closed or paid page are fed back with receiveResult. Each test asserts both what the screen
 * shows and what the server's records hold afterwards.
 */
package com.priravik.driver.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import dispatch.Account;

/** The profile, adding funds, bound cards, money to another driver and buying a shift. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTestBase {

	/** Picks the main menu item and opens the screen it starts. */
	private static <T extends Activity> T open(MainActivity main, int item, Class<T> screen) throws InterruptedException {
		// clickMenuItem returns whether the activity handled the item, so a missing menu entry
		// fails here rather than later.
		assertTrue(shadowOf(main).clickMenuItem(item));
		return view(screen, main);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void theProfileShowsTheAccountAndOpensTheRowsPages() throws Exception {
		final ProfileActivity profile = open(login("101", "secret"), R.id.menu_profile, ProfileActivity.class);
		waitFor(() -> text(profile, R.id.balanceValue).equals("250.00"));
		assertEquals("101", text(profile, R.id.csValue));
		assertEquals("LS-0101", text(profile, R.id.accountValue));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.fab_addfunds).getVisibility());

		final ListView list = profile.findViewById(R.id.listview);
		// A layout pass is needed before getChildAt returns rows; 480 by 2000 is tall enough for
		// all five.
		list.layout(0, 0, 480, 2000);
		// Name, car, rating, work rules and the app's version
		assertEquals(5, list.getAdapter().getCount());
		// Row 4 is the app's version, shown as 1.0 (1).
		assertEquals("1.0 (1)", ((TextView) list.getChildAt(4).findViewById(android.R.id.text2)).getText().toString());
		final View rules = list.getChildAt(3);
		assertEquals("Work rules", ((TextView) rules.findViewById(android.R.id.text1)).getText().toString());
		rules.findViewById(R.id.navigate).performClick();
		// The rules row opens the server's Page with name=rules in WebViewActivity.
		assertEquals(server.url() + "Page?name=rules", started(WebViewActivity.class, profile).getStringExtra("web_url"));
	}

	@Test
	public void addedFundsAreCreditedOnlyOnceTheBillingPageIsPaid() throws Exception {
		final ProfileActivity profile = open(login("101", "secret"), R.id.menu_profile, ProfileActivity.class);
		waitFor(() -> text(profile, R.id.balanceValue).equals("250.00"));
		profile.findViewById(R.id.fab_addfunds).performClick();
		final Intent addFundsIntent = started(AddFundsActivity.class, profile);
		final AddFundsActivity addFunds = Robolectric.buildActivity(AddFundsActivity.class, addFundsIntent).setup().get();
		final ListView cards = addFunds.findViewById(R.id.bindings);
		// Three bound cards; the first, Visa **** 4417, is the one the payment below uses.
		waitFor(() -> cards.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, addFunds.findViewById(R.id.hyperlink).getVisibility());

		((EditText) addFunds.findViewById(R.id.sum)).setText("20");
		addFunds.findViewById(R.id.buttonAddFunds).performClick();
		final Intent page = started(WebViewActivity.class, addFunds);
		// The payment just created is taken as the first value in server.payments.
		final Account.Payment payment = server.payments.values().iterator().next();
		assertEquals("Visa **** 4417", payment.method);
		final String url = page.getStringExtra("web_url");
		assertEquals(server.url() + "Pay?id=" + payment.id, url);
		// The pay page is fetched over HTTP to confirm the server still shows it as UNPAID.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("UNPAID"));
		}
		// the page stays unpaid: closing it leaves the account as it was
		shadowOf(addFunds).receiveResult(page, Activity.RESULT_CANCELED, null);
		assertFalse(addFunds.isFinishing());
		// The balance stays at 250 after the page is cancelled.
		assertEquals(250.0, server.drivers.get("101").balance, 0.001);

		// the billing provider confirms the payment, and its page sends the app back (result 107)
		payment.paid = true;
		// 107 is the code the page returns with; with the payment marked paid, the screen finishes
		// with RESULT_OK.
		shadowOf(addFunds).receiveResult(page, 107, null);
		assertTrue(addFunds.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(addFunds).getResultCode());
		shadowOf(profile).receiveResult(addFundsIntent, Activity.RESULT_OK, null);
		// 250 plus the 20 added gives 270.00.
		waitFor(() -> text(profile, R.id.balanceValue).equals("270.00"));
	}

	@Test
	public void aBoundCardIsUnboundAfterConfirmation() throws Exception {
		// the order offered to 101 would come, at the poll's time, as a dialog ahead of the confirmation
		server.orders.get("5001").offeredTo = null;
		login("101", "secret");
		final AddFundsActivity addFunds = Robolectric.buildActivity(AddFundsActivity.class).setup().get();
		final ListView cards = addFunds.findViewById(R.id.bindings);
		waitFor(() -> cards.getAdapter().getCount() == 3);
		// Layout so the first card's row exists as a child.
		cards.layout(0, 0, 480, 1000);
		cards.getChildAt(0).findViewById(R.id.delete).performClick();
		waitFor(() -> dialog() != null);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> cards.getAdapter().getCount() == 2);
		assertEquals("Visa **** 4417 is unbound", ShadowToast.getTextOfLatestToast());

		// A new screen also lists 2, so the unbinding is held by the server and not only by the
		// first screen's list.
		final AddFundsActivity again = Robolectric.buildActivity(AddFundsActivity.class).setup().get();
		waitFor(() -> ((ListView) again.findViewById(R.id.bindings)).getAdapter().getCount() == 2);
	}

	@Test
	public void moneyGoesToAnotherDriverWithinTheBalance() throws Exception {
		final MoneyTransferActivity transfer = open(login("101", "secret"), R.id.menu_transfer, MoneyTransferActivity.class);
		final EditText callsign = transfer.findViewById(R.id.callsign), sum = transfer.findViewById(R.id.data);
		callsign.setText("102");
		sum.setText("30");
		transfer.findViewById(R.id.send).performClick();
		// The form clears its fields once the reply comes, so an empty callsign marks the end of
		// the transfer.
		waitFor(() -> "".equals(callsign.getText().toString()));
		// 250 minus 30 leaves 220.
		assertEquals("30.00 sent to callsign 102, the balance is 220.00", ShadowToast.getTextOfLatestToast());
		assertEquals(14.5, server.drivers.get("102").balance, 0.001);
		assertEquals("", sum.getText().toString());

		callsign.setText("102");
		sum.setText("500");
		transfer.findViewById(R.id.send).performClick();
		waitFor(() -> "".equals(callsign.getText().toString()));
		// 500 is more than 220: the form still clears, and 102's balance stays at 14.5.
		assertEquals("Not enough money: the balance is 220.00", ShadowToast.getTextOfLatestToast());
		assertEquals(14.5, server.drivers.get("102").balance, 0.001);
	}

	@Test
	public void aShiftIsBoughtForItsPrice() throws Exception {
		final MainActivity main = login("101", "secret");
		final Menu menu = new RoboMenu(main);
		// The options menu is prepared into a RoboMenu to check that the buy-shift item is offered
		// to this driver.
		main.onPrepareOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.menu_buy_shift));
		final ShiftPurchaseActivity shifts = open(main, R.id.menu_buy_shift, ShiftPurchaseActivity.class);
		final ListView list = shifts.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		list.layout(0, 0, 480, 1000);
		// Row 1 is the night shift, which is then bought.
		assertTrue(((TextView) list.getChildAt(1)).getText().toString().contains("Night shift, 12 h"));

		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(dialogText().contains("Night shift, 12 h"));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// 250 minus the night shift's price leaves 238, so the price is 12.
		waitFor(() -> server.drivers.get("101").balance == 238);
		waitFor(() -> "Night shift, 12 h is bought, the balance is 238.00".equals(ShadowToast.getTextOfLatestToast()));
	}
}
