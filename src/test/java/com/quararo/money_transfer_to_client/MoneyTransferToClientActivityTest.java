/*
 * Opens MoneyTransferToClientActivity for driver 102, with or without an ORDER_ID extra, and
 * presses confirm. It checks which inputs the screen refuses, which the server refuses, and what a
 * transfer takes from the balance the server keeps.
 */
package com.quararo.money_transfer_to_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Money to the client of driver 102's order 5002, through the stand-in (MoneyTransferToClient). */
@RunWith(RobolectricTestRunner.class)
public class MoneyTransferToClientActivityTest extends ServerTestBase {

	@Test
	public void theAmountIsCheckedAndTheMoneyLeavesTheBalance() throws Exception {
		loginIntent("102", "qwerty");
		// Sets the server-side balance to 50, so 100 exceeds it and 12.5 fits.
		server.drivers.get("102").balance = 50;
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoneyTransferToClientActivity.class).putExtra("ORDER_ID", 5002L);
		final MoneyTransferToClientActivity activity = Robolectric.buildActivity(MoneyTransferToClientActivity.class, intent).setup().get();
		final EditText amount = activity.findViewById(R.id.amount_input);

		// no amount: said, nothing sent
		activity.findViewById(R.id.confirm_button).performClick();
		// An empty amount is refused with a toast before any request is sent.
		assertEquals("Enter the amount", ShadowToast.getTextOfLatestToast());
		assertEquals(null, lastRequest("MoneyTransferToClient"));

		// more than the balance: the server's refusal, and the screen stays
		amount.setText("100");
		activity.findViewById(R.id.confirm_button).performClick();
		// The server's refusal shows as a toast with the balance, and the screen stays open for
		// another try.
		waitFor(() -> "Your balance 50.00 does not allow it".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());

		amount.setText("12.5");
		activity.findViewById(R.id.confirm_button).performClick();
		// A transfer that goes through closes the screen, and 50 minus 12.5 leaves 37.5.
		waitFor(activity::isFinishing);
		assertEquals(37.5, server.drivers.get("102").balance, 0.001);
	}

	@Test
	public void withoutAnOrderNothingIsSent() throws Exception {
		loginIntent("102", "qwerty");
		// Built with no intent extras, so the screen has no order id.
		final MoneyTransferToClientActivity activity = Robolectric.buildActivity(MoneyTransferToClientActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.amount_input)).setText("5");
		activity.findViewById(R.id.confirm_button).performClick();
		// Without an order the screen shows a toast and sends no request.
		assertEquals("No order to send the money for", ShadowToast.getTextOfLatestToast());
		assertEquals(null, lastRequest("MoneyTransferToClient"));
	}
}
