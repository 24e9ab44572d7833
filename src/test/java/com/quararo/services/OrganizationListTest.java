/*
 * Checks the organization list that starts the services graph for a logged-in driver: the rows it
 * shows, each organization's cars, and leaving all organizations from the toolbar's overflow menu.
 * Each test logs in and hosts the graph through open, then waits through organizations until the
 * list holds the expected number of rows and is laid out. leave drives the overflow popup and the
 * confirmation dialog, so a test only checks what follows: a refusal toast or an empty list with
 * the server's rows gone.
 */
package com.quararo.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The driver's organizations (OrganizationListFragment, the start of the services' graph) with his cars. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationListTest extends ServicesTestBase {

	@Test
	public void theDriversOrganizationsWithHisCars() throws Exception {
		// Driver 101 belongs to two organizations; the wait for two adapter rows plus the layout
		// is what makes getChildAt(0) and getChildAt(1) return bound rows.
		final RecyclerView list = organizations(open("101", "secret"), 2);
		final View first = list.getChildAt(0), second = list.getChildAt(1);
		assertEquals("Rustavi Taxi", text(first, R.id.organization_name));
		assertEquals(View.VISIBLE, first.findViewById(R.id.organization_description).getVisibility());
		assertEquals("Batumi Express", text(second, R.id.organization_name));
		// Only the start of the balance text is checked, so whatever the row shows after the
		// amount is not part of the test.
		assertTrue(text(second, R.id.organization_balance).startsWith("12.50"));
		assertEquals(View.GONE, second.findViewById(R.id.organization_description).getVisibility());
		final RecyclerView cars = second.findViewById(R.id.organization_car_list);
		// The second organization's row nests its own list of cars, and it holds two.
		assertEquals(2, cars.getAdapter().getItemCount());
	}

	/** Leaving the organizations, confirmed: refused while a balance in one is not zero. */
	@Test
	public void leavingIsRefusedWhileABalanceIsNotZero() throws Exception {
		final RecyclerView list = organizations(open("101", "secret"), 2);
		leave(list);
		// The refusal arrives as a toast after the server replies, so it is polled; it names the
		// organization whose balance blocks leaving.
		waitFor(() -> "The balance in Batumi Express is not zero".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// After a refusal the list keeps both rows.
		assertEquals(2, list.getAdapter().getItemCount());
	}

	@Test
	public void leavingTheOrganizations() throws Exception {
		// Driver 102 belongs to one organization, and here leaving goes through.
		final RecyclerView list = organizations(open("102", "qwerty"), 1);
		leave(list);
		waitFor(() -> list.getAdapter().getItemCount() == 0);
		// Leaving also removes driver 102's rows from the server's service_cars table, not just
		// from the screen.
		assertEquals(0, dispatch.Services.table(server, "service_cars").stream().filter(row -> row.get("callsign").equals("102")).count());
	}

	/**
	 * The toolbar is looked up in the list's parent view, because it belongs to the same screen as
	 * the list.
	 */
	private static void leave(RecyclerView list) throws Exception {
		final Toolbar toolbar = ((View) list.getParent()).findViewById(R.id.toolbar);
		// Opens the overflow popup, which offers only the leave item.
		toolbar.getMenu().performIdentifierAction(R.id.action_more, 0);
		// the create item is hidden: leaving is the only one
		assertEquals(1, popupItems());
		// Picks the leave item and then presses the confirmation dialog's positive button; without
		// the confirmation nothing is sent.
		popupItem(0);
		confirm();
	}
}
