/*
 * Runs OrderReviewActivity against the test server for driver 102's order 5002, whose closed field
 * is set to completed before login. The open helper waits until the ready button is enabled, then
 * checks that the reasons were asked for order 5002. The reason helper finds a reason's checkbox
 * in the list by its text. Tests pick like or dislike and reasons, press ready, and then read the
 * OrderReview request the server got, whose keys carry the reasons' keys rather than their texts.
 */
package com.quararo.order_review_impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.priravik.driver.OrderTestBase;
import com.priravik.driver.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import dispatch.DispatchServer;

/** Rating the client of a completed order on the newer review screen, as its createIntent starts it. */
@RunWith(RobolectricTestRunner.class)
public class OrderReviewActivityTest extends OrderTestBase {

	/** The driver 102 logged in, their order 5002 completed, its review screen open with the reasons loaded. */
	private OrderReviewActivity open() throws Exception {
		// Creates the order, then sets its closed field to completed.
		final DispatchServer.Order o = order("EMPTY", true);
		o.closed = "completed";
		login("102", "qwerty");
		final Intent intent = OrderReviewActivity.Companion.createIntent(main, 5002L);
		final OrderReviewActivity screen = Robolectric.buildActivity(OrderReviewActivity.class, intent).setup().get();
		// Ready turns enabled once the reasons are loaded, so no click happens before the list
		// exists.
		waitFor(() -> screen.findViewById(R.id.button_ready).isEnabled());
		assertEquals("5002", lastRequest("OrderReviewReasons").args.get("id"));
		return screen;
	}

	/** The row of the reason with the text, once the list shows it. */
	private static CheckBox reason(OrderReviewActivity screen, String text) throws InterruptedException {
		final RecyclerView list = screen.findViewById(R.id.recycler_reasons);
		final CheckBox[] row = new CheckBox[1];
		// Scans the list's current children for the first CheckBox whose text matches, and repeats
		// the scan until one does.
		waitFor(Duration.ofMillis(20), () -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				final View child = list.getChildAt(i);
				if (child instanceof CheckBox && text.contentEquals(((CheckBox) child).getText()))
					return (row[0] = (CheckBox) child) != null;
			}
			// No matching row yet, so the wait keeps polling.
			return false;
		});
		return row[0];
	}

	@Test
	public void rateTheClient() throws Exception {
		final OrderReviewActivity screen = open();
		screen.findViewById(R.id.radio_like).performClick();
		reason(screen, "Polite").performClick();
		((EditText) screen.findViewById(R.id.edit_comment)).setText("Thank you");
		screen.findViewById(R.id.button_ready).performClick();
		waitFor(screen::isFinishing);
		final DispatchServer.Request review = lastRequest("OrderReview");
		assertEquals("5002", review.args.get("id"));
		// like is sent as 1 for a like and 0 for a dislike; keys carries the reason's key, polite
		// for the shown text Polite.
		assertEquals("1", review.args.get("like"));
		assertEquals("polite", review.args.get("keys"));
		assertEquals("Thank you", review.args.get("comment"));
	}

	@Test
	public void aRatingAndTheReasonsOfADislikeAreRequired() throws Exception {
		final OrderReviewActivity screen = open();
		screen.findViewById(R.id.button_ready).performClick();
		// With no rating picked, ready shows only a toast.
		assertEquals(screen.getString(R.string.review_no_rating), ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.radio_dislike).performClick();
		// Waits for the Rude reason to show without ticking it, so the dislike below has no
		// reason.
		reason(screen, "Rude");
		screen.findViewById(R.id.button_ready).performClick();
		assertEquals(screen.getString(R.string.review_no_reasons), ShadowToast.getTextOfLatestToast());
		// Neither refusal sent a review to the server.
		assertNull(lastRequest("OrderReview"));
		reason(screen, "Kept me waiting").performClick();
		screen.findViewById(R.id.button_ready).performClick();
		waitFor(screen::isFinishing);
		assertEquals("0", lastRequest("OrderReview").args.get("like"));
		// Kept me waiting is sent as the key late.
		assertEquals("late", lastRequest("OrderReview").args.get("keys"));
	}

	@Test
	public void theServerRefusesARatedClient() throws Exception {
		final OrderReviewActivity first = open();
		first.findViewById(R.id.radio_like).performClick();
		// A first review with only a like goes through.
		first.findViewById(R.id.button_ready).performClick();
		waitFor(first::isFinishing);
		final OrderReviewActivity again = Robolectric.buildActivity(OrderReviewActivity.class,
				OrderReviewActivity.Companion.createIntent(main, 5002L)).setup().get();
		// A second screen for the same order closes by itself, with the server's refusal in a
		// toast and a canceled result.
		waitFor(again::isFinishing);
		assertEquals("The client is already rated", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
	}
}
