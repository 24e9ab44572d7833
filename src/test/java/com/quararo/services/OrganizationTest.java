/*
 * Checks the organization detail screen that opens from a row of the organization list, for driver
 * 101. organization opens the graph once per test and keeps its host, taps a list row, then waits
 * until the detail list holds the expected number of rows. That list starts with contact rows that
 * start a dialer, map, browser, share or clipboard action, then the membership row with its edit
 * popup, then a transactions header and the transactions. The toolbar's add item asks for a
 * payout; it shows only while a payout is possible. member reads service_members on the server, so
 * each change is checked where it is stored as well as on screen.
 */
package com.quararo.services;

import static com.quararo.kaspro.cashout.GraphHostActivity.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.driver.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * An organization's details (OrganizationFragment), opened from the list: its details, the driver's
 * membership and his transactions there; each change kept on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganizationTest extends ServicesTestBase {

	/**
	 * Null until the first organization call; after that it is reused, so going up and opening
	 * another organization happens in the same activity.
	 */
	private NavHostFragment host;

	/** 101's organization in the row of the list (0 Rustavi Taxi, 1 Batumi Express), with its rows. */
	private RecyclerView organization(int row, int rows) throws Exception {
		// Logging in and hosting the graph happen only once per test; later calls reuse the same
		// host.
		if (host == null)
			host = open("101", "secret");
		// Tapping a row of the organization list moves on to OrganizationFragment.
		organizations(host, 2).getChildAt(row).performClick();
		return rows(host, OrganizationFragment.class, R.id.list, rows);
	}

	private Toolbar toolbar() {
		return shown(host).getView().findViewById(R.id.toolbar);
	}

	/**
	 * Gives null when driver 101 has no membership in that organization, which is how a completed
	 * leave is proved.
	 */
	private Map<String, String> member(String organization) {
		for (Map<String, String> row : dispatch.Services.table(server, "service_members"))
			if (row.get("callsign").equals("101") && row.get("organization").equals(organization))
				return row;
		return null;
	}

	/** Batumi Express: phone, address, account; the membership; the transactions, newest first. */
	@Test
	public void theDetailsAndTransactions() throws Exception {
		// For the second organization there are eight rows: 0 to 2 are phone, address and account,
		// 3 is the membership, 4 the transactions header, and the transactions follow.
		final RecyclerView rows = organization(1, 8);
		// The toolbar title carries the name with the balance in parentheses.
		assertTrue(toolbar().getTitle().toString().startsWith("Batumi Express (12.50"));
		assertEquals("+995 422 27 00 00", text(rows.getChildAt(0), R.id.subtitle));
		rows.getChildAt(0).performClick();
		// Robolectric records started activities instead of launching them, and
		// getNextStartedActivity takes each one off the queue, so every click's intent is read
		// exactly once.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, started.getAction());
		// The number goes into the tel: URI encoded, with its spaces and plus sign escaped.
		assertEquals("tel:" + android.net.Uri.encode("+995 422 27 00 00"), started.getData().toString());
		rows.getChildAt(1).performClick();
		assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().startsWith("geo:0,0?q=Batumi"));
		rows.getChildAt(2).performClick();
		final ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		// Tapping the account row copies the account number to the clipboard rather than starting
		// anything.
		assertEquals("GE60TB7000000202903322", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		assertEquals("Transactions", text(rows.getChildAt(4), R.id.title));
		final View fine = rows.getChildAt(5), rent = rows.getChildAt(6);
		assertEquals("Late arrival", text(fine, R.id.item_title));
		assertEquals("No. 1051 · Fine · 2026-12-10", text(fine, R.id.item_sub_info));
		assertEquals("Done", text(fine, R.id.item_status));
		// A finished transaction cannot be tapped; a running one can, and tapping it offers to
		// stop it, as a later test shows.
		assertFalse(fine.isClickable());
		assertEquals("Running", text(rent, R.id.item_status));
		assertTrue(rent.isClickable());
	}

	/** Rustavi Taxi: its site opens in the browser, its text is offered to share; no balance, so no payout. */
	@Test
	public void aSiteAndATextToShare() throws Exception {
		// The first organization has a site row and a share row, so its list has seven rows laid
		// out differently from the second's.
		final RecyclerView rows = organization(0, 7);
		// This organization has no balance, so the payout action stays hidden.
		assertFalse(toolbar().getMenu().findItem(R.id.action_add).isVisible());
		rows.getChildAt(1).performClick();
		final Intent site = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("https://rustavi-taxi.example/", site.getDataString());
		rows.getChildAt(4).performClick();
		final Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The share text is wrapped in a chooser, so the text sits on the intent inside the
		// chooser's EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Rustavi Taxi: rides in Rustavi and Kvemo Kartli",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Pausing the work, confirmed: kept; then only leaving is offered, and no payout. */
	@Test
	public void aPauseIsKept() throws Exception {
		final RecyclerView rows = organization(1, 8);
		assertTrue(toolbar().getMenu().findItem(R.id.action_add).isVisible());
		// The membership row's edit button opens a popup with two items, pause first and leave
		// second.
		rows.getChildAt(3).findViewById(R.id.button_edit).performClick();
		assertEquals(2, popupItems());
		popupItem(0);
		assertEquals("Pause your work in Batumi Express? Its orders will not be offered to you.", confirm());
		// Waits until the server stores paused as "1" and, together with that, until the payout
		// action disappears.
		waitFor(() -> "1".equals(member("2").get("paused")) && !toolbar().getMenu().findItem(R.id.action_add).isVisible());
		// the rows are bound again once the list's difference is worked out, off the main thread
		waitFor(() -> {
			layout(rows);
			// The click is repeated after each layout because the rows are rebound later; a single
			// popup item means only leaving is left.
			rows.getChildAt(3).findViewById(R.id.button_edit).performClick();
			return popupItems() == 1;
		});
	}

	/** A payout of the balance asked for, then withdrawn; a running service stopped. */
	@Test
	public void aPayoutRequestedAndWithdrawnAServiceStopped() throws Exception {
		final RecyclerView rows = organization(1, 8);
		// Asking for a payout adds one row, so the list grows from eight to nine.
		toolbar().getMenu().performIdentifierAction(R.id.action_add, 0);
		waitFor(() -> "The payout request is sent".equals(String.valueOf(ShadowToast.getTextOfLatestToast())) && rows.getAdapter().getItemCount() == 9);
		assertFalse(toolbar().getMenu().findItem(R.id.action_add).isVisible());
		layout(rows);
		// The new payout sits at index 5, above the older transactions.
		final View payout = rows.getChildAt(5);
		assertEquals("Pending", text(payout, R.id.item_status));
		payout.performClick();
		// Tapping a pending payout offers to withdraw it, and confirming brings the list back to
		// eight rows and the action back into view.
		assertEquals("Withdraw Payout of 12.50 in Batumi Express?", confirm());
		waitFor(() -> rows.getAdapter().getItemCount() == 8 && toolbar().getMenu().findItem(R.id.action_add).isVisible());

		layout(rows);
		// With the payout gone, index 6 is again the running rent, and tapping it offers to stop
		// it.
		rows.getChildAt(6).performClick();
		assertEquals("Stop Car rent, weekly in Batumi Express?", confirm());
		waitFor(() -> {
			layout(rows);
			return "Stopped".equals(text(rows.getChildAt(6), R.id.item_status));
		});
		assertFalse(rows.getChildAt(6).isClickable());
		// On the server the stopped service is the row at index 1 of service_transactions.
		assertEquals("stopped", dispatch.Services.table(server, "service_transactions").get(1).get("status"));
	}

	/** Leaving an organization, confirmed: refused while the balance there is not zero; else done, back to the list. */
	@Test
	public void leavingAnOrganization() throws Exception {
		// The second organization's balance is not zero, so leaving is refused and its membership
		// row stays.
		RecyclerView rows = organization(1, 8);
		rows.getChildAt(3).findViewById(R.id.button_edit).performClick();
		popupItem(1);
		assertEquals("Leave Batumi Express?", confirm());
		waitFor(() -> "The balance in Batumi Express is not zero".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertTrue(member("2") != null);

		// Goes back up to the list and opens the first organization in the same host.
		host.getNavController().navigateUp();
		rows = organization(0, 7);
		// On the first organization's screen the membership row is at index 5, after its site and
		// share rows.
		rows.getChildAt(5).findViewById(R.id.button_edit).performClick();
		popupItem(1);
		confirm();
		// Leaving goes back to the list, which now holds only the other organization.
		final RecyclerView list = organizations(host, 1);
		assertEquals("Batumi Express", text(list.getChildAt(0), R.id.organization_name));
		assertEquals(null, member("1"));
	}
}
