/*
 * Drives MoneyTransferToDriverActivity as driver 101 and checks the transfer both on screen and in
 * the server's records. Confirming without a callsign must only raise a toast. Once the callsign
 * is filled in, the screen must finish, the MoneyTransferToDriver request must name the chosen
 * organization, and both drivers' balances must have moved by the amount.
 */
package com.priravik.screen.money_transfer_to_driver;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.Spinner;

import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Money from driver 101 to driver 201, through the stand-in's Account part (MoneyTransferToDriver). */
@RunWith(RobolectricTestRunner.class)
public class MoneyTransferToDriverActivityTest extends ServerTestBase {

	@Test
	public void theMoneyGoesToTheOtherDriverFromAnOrganization() throws Exception {
		loginIntent("101", "secret");
		final MoneyTransferToDriverActivity activity = Robolectric.buildActivity(MoneyTransferToDriverActivity.class).setup().get();
		final Spinner organizations = activity.findViewById(R.id.spinner);
		// The spinner is filled from the server's reply, so the test selects only after both
		// organizations are listed. The request checked below must then name city-cab.
		waitFor(() -> organizations.getCount() == 2);
		organizations.setSelection(1);

		// no callsign: said, nothing sent
		((EditText) activity.findViewById(R.id.et_amount)).setText("25");
		activity.findViewById(R.id.confirm_button).performClick();
		waitFor(() -> "Enter the callsign of the driver".equals(ShadowToast.getTextOfLatestToast()));

		((EditText) activity.findViewById(R.id.et_login)).setText("201");
		activity.findViewById(R.id.confirm_button).performClick();
		waitFor(activity::isFinishing);
		assertEquals("city-cab", lastRequest("MoneyTransferToDriver").args.get("organization"));
		// Balances are doubles, so they are compared with a 0.001 tolerance.
		assertEquals(225.0, server.drivers.get("101").balance, 0.001);
		assertEquals(25.0, server.drivers.get("201").balance, 0.001);
	}
}
