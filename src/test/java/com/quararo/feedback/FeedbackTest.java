/*
 * Drives the feedback screen against the test server as driver 101. It picks the third subject,
 * checks that a blank message sends nothing, and sends a real one. It then reads that message back
 * from the server's newest thread and checks that the header names it. Finally it makes the server
 * answer, fires the swipe-refresh listener directly and rates the answer Good. The helper
 * bottomRow gives the view at adapter position 0, the newest row, so that the wait conditions can
 * look inside it.
 */
package com.quararo.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import dispatch.Support;
import feedback.FeedbackActivity;

/** Feedback to the support service, as the support screen opens it: a subject, then a conversation. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends ServerTestBase {

	@Test
	public void writeOnASubjectThenRateTheAnswer() throws Exception {
		// The login comes before the activity is built, so the screen loads its subjects as driver
		// 101.
		loginIntent("101", "secret");
		final FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)).setup().get();
		// A one-element array lets the lambda store the list it finds, since a captured local must
		// be effectively final.
		final RecyclerView[] types = new RecyclerView[1];
		// The wait holds only once all three subject rows are laid out, so child index 2 is the
		// third row.
		waitFor(() -> (types[0] = screen.findViewById(R.id.rvFeedbackTypes)) != null && types[0].getChildCount() == 3);
		assertEquals("App", ((TextView) types[0].getChildAt(2).findViewById(R.id.name)).getText().toString());
		types[0].getChildAt(2).performClick();

		waitFor(() -> screen.findViewById(R.id.etMessage) != null);
		final View send = screen.findViewById(R.id.bSendMessage);
		// a blank message is not sent
		((EditText) screen.findViewById(R.id.etMessage)).setText("  ");
		send.performClick();
		// The text held only spaces, so no CreateFeedback request may have reached the server.
		assertNull(lastRequest("CreateFeedback"));

		((EditText) screen.findViewById(R.id.etMessage)).setText("The map does not load");
		send.performClick();
		// Both must hold: the newest thread carries type "3", matching the subject picked, and the
		// header has become visible.
		waitFor(() -> "3".equals(Support.of(server).newest("101").type) && screen.findViewById(R.id.tvHeader).getVisibility() == View.VISIBLE);
		// The thread is read once the wait passes; its id feeds both the header check and the
		// answer below.
		final Support.Thread thread = Support.of(server).newest("101");
		assertEquals("The map does not load", thread.messages.get(0).text);
		// the header names the conversation the first message made
		assertEquals("Conversation #" + thread.id, ((TextView) screen.findViewById(R.id.tvHeader)).getText().toString());
		final RecyclerView messages = screen.findViewById(R.id.rvFeedbackMessages);
		// After a send the input is cleared and the list holds the one message; the null check
		// keeps the cast from running before a row is bound.
		waitFor(() -> ((EditText) screen.findViewById(R.id.etMessage)).getText().length() == 0 && messages.getAdapter().getItemCount() == 1
				&& bottomRow(messages).findViewById(R.id.tvMessage) != null
				&& "The map does not load".contentEquals(((TextView) bottomRow(messages).findViewById(R.id.tvMessage)).getText()));

		// the answer comes with a refresh, with the offer to rate it
		Support.of(server).answer(thread.id, "Update the app, please");
		final SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeRefresh);
		// mListener is the layout's private listener field; calling its onRefresh runs the
		// screen's refresh without a swipe gesture. A renamed field would throw
		// NoSuchFieldException here.
		final Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		// The answer brings the count to three items, and the bottom row must hold the Good button
		// before it can be clicked.
		waitFor(() -> messages.getAdapter().getItemCount() == 3 && bottomRow(messages).findViewById(R.id.btnGood) != null);
		bottomRow(messages).findViewById(R.id.btnGood).performClick();
		// Rating stores "Good" on the thread's second message, the answer, and the item count
		// drops to two.
		waitFor(() -> "Good".equals(thread.messages.get(1).rating) && messages.getAdapter().getItemCount() == 2);
		waitFor(() -> bottomRow(messages).findViewById(R.id.rateGroup) != null);
		assertEquals(View.VISIBLE, bottomRow(messages).findViewById(R.id.rateGroup).getVisibility());
	}

	/** The newest row: the list is drawn from the bottom, position 0 lowest. */
	private static View bottomRow(RecyclerView list) {
		final RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
		// Before a holder is bound for position 0, the list itself is returned, so findViewById
		// searches its whole tree instead of failing on null.
		return holder == null ? list : holder.itemView;
	}
}
