/*
 * Opens the order detail screen from the intent built by its companion's createIntent, for a
 * logged-in driver, and checks what it shows once the server answers. A waiting order shows its
 * route, address, price and order buttons, with the review button hidden. For a completed order
 * the review button starts the review screen, and the review's result is handed back to the
 * detail.
 */
package com.priravik.driver.feature.order.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.priravik.driver.OrderTestBase;
import com.priravik.driver.R;
import com.quararo.order_review_impl.OrderReviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import dispatch.DispatchServer;

/** The order detail, as OrderListActivity starts it (OrderDetailActivity.createIntent). */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest extends OrderTestBase {

	/**
	 * main comes from the base class and serves as the context for the intent; the activity is
	 * built and set up from that intent.
	 */
	private OrderDetailActivity open(long orderId) {
		final Intent intent = OrderDetailActivity.Companion.createIntent(main, "LIST", orderId, "", false);
		return Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
	}

	@Test
	public void aWaitingOrderIsShownWithoutItsReview() throws Exception {
		login("102", "qwerty");
		final OrderDetailActivity screen = open(6001L);
		final Toolbar toolbar = screen.findViewById(R.id.toolbar);
		// The title appears only after the detail request answers, so the test polls for it before
		// checking the rest.
		waitFor(() -> "Freedom square 3 -> Railway station".contentEquals(String.valueOf(toolbar.getTitle())));
		assertEquals("6001", lastRequest("GetOrderDetail").args.get("id"));
		assertEquals("Rustavi, Freedom square 3", String.valueOf(toolbar.getSubtitle()));
		assertEquals("6.00", ((TextView) screen.findViewById(R.id.v_price_info)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.v_order_buttons).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.btn_review).getVisibility());
	}

	@Test
	public void aCompletedOrderOpensItsReview() throws Exception {
		// The order is closed before login, so the detail fetched afterwards already reports it as
		// completed.
		final DispatchServer.Order o = order("EMPTY", true);
		o.closed = "completed";
		login("102", "qwerty");
		final OrderDetailActivity screen = open(5002L);
		final View review = screen.findViewById(R.id.btn_review);
		waitFor(() -> review.getVisibility() == View.VISIBLE);
		review.performClick();
		final Intent intent = started(OrderReviewActivity.class, screen);
		assertEquals(5002L, intent.getLongExtra("orderId", 0L));
		// the review sent answers the detail, which says so
		final OrderReviewActivity reviewScreen = Robolectric.buildActivity(OrderReviewActivity.class, intent).setup().get();
		waitFor(() -> reviewScreen.findViewById(R.id.button_ready).isEnabled());
		reviewScreen.findViewById(R.id.radio_like).performClick();
		reviewScreen.findViewById(R.id.button_ready).performClick();
		waitFor(reviewScreen::isFinishing);
		// The two activities are built separately, so the review's result code and intent are
		// delivered to the detail with receiveResult, as the platform would do on return; that
		// makes the detail show its sent-review toast.
		shadowOf(screen).receiveResult(intent, shadowOf(reviewScreen).getResultCode(), shadowOf(reviewScreen).getResultIntent());
		assertEquals(screen.getString(R.string.review_sent), ShadowToast.getTextOfLatestToast());
		// up closes the screen
		final Toolbar toolbar = screen.findViewById(R.id.toolbar);
		// The toolbar's up arrow is an ImageButton child, so clicking each ImageButton child
		// presses it.
		for (int i = 0; i < toolbar.getChildCount(); i++)
			if (toolbar.getChildAt(i) instanceof ImageButton)
				toolbar.getChildAt(i).performClick();
		assertTrue(screen.isFinishing());
	}
}
