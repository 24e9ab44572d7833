/*
 * Starts OrderChatActivity from a bare activity for channel order-5002 as driver 102, then checks
 * sending and receiving once the empty placeholder shows. Blank text must be refused with a toast
 * and no PostMessage request. Each real message must add an item and clear the input. A dispatcher
 * message written to the server's Chat then arrives by polling as the third item.
 */
package com.quararo.chat_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import dispatch.Chat;

/** The order's chat, as OrderChatActivity.start opens it: the conversation with the dispatcher. */
@RunWith(RobolectricTestRunner.class)
public class OrderChatTest extends ServerTestBase {

	@Test
	public void sendTwoMessagesThenTheDispatcherAnswers() throws Exception {
		loginIntent("102", "qwerty");
		final Application app = RuntimeEnvironment.getApplication();
		final android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		OrderChatActivity.Companion.start(from, "order-5002");
		final OrderChatActivity screen = view(OrderChatActivity.class, from);

		// Both lookups sit inside the condition, so a view not yet in the layout gives false
		// instead of failing.
		waitFor(() -> screen.findViewById(R.id.chat_empty_placeholder) != null
				&& screen.findViewById(R.id.chat_empty_placeholder).getVisibility() == View.VISIBLE);
		final RecyclerView list = screen.findViewById(R.id.chat_messages_list);
		final EditText input = screen.findViewById(R.id.chat_message_input);
		final View send = screen.findViewById(R.id.chat_send_button);

		// blank text: refused with a notice, nothing sent
		input.setText("   ");
		send.performClick();
		assertEquals(app.getString(R.string.empty_message), ShadowToast.getTextOfLatestToast());
		assertNull(lastRequest("PostMessage"));

		input.setText("I am at the market");
		send.performClick();
		waitFor(() -> list.getAdapter().getItemCount() == 1 && input.getText().length() == 0);
		input.setText("Blue car by the gate");
		send.performClick();
		waitFor(() -> list.getAdapter().getItemCount() == 2 && input.getText().length() == 0);
		// Only the last request is read, so this checks that the second message went to the
		// order's channel.
		assertEquals("order-5002", lastRequest("PostMessage").args.get("channel"));

		// the dispatcher's answer comes with the next poll
		Chat.of(server).write("order-5002", "D", "Client is coming");
		waitFor(Duration.ofSeconds(1), () -> list.getAdapter().getItemCount() == 3);
		// A view holder exists only for a laid-out row, so position 2 is scrolled into view and
		// waited for.
		list.scrollToPosition(2);
		waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
		assertEquals("Client is coming",
				((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.chat_message_text)).getText().toString());
	}
}
