/*
 * Logs in as driver 101, hosts chat_graph in GraphHostActivity and follows the channel list into
 * the first channel's conversation. It sends a message, then lets a message written to the
 * server's Chat arrive by polling. Finally it taps the panic message and expects MapActivity with
 * the panic's id. The driver status is a static on ApplicationContext and is set before the
 * channel opens, because the panic message opens the map only while the driver is free.
 */
package com.quararo.chat_list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;
import com.priravik.driver.app.ApplicationContext;
import com.quararo.kaspro.cashout.GraphHostActivity;
import com.quararo.map_point.MapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import dispatch.Chat;

/** The chat channels (chat_graph, hosted as the framework hosts a graph) and a channel's conversation. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest extends ServerTestBase {

	@Test
	public void channelsWithUnreadThenAChannelsMessagesAndItsPanic() throws Exception {
		loginIntent("101", "secret");
		final GraphHostActivity host = GraphHostActivity.open(R.navigation.chat_graph);
		final RecyclerView[] list = new RecyclerView[1];
		// Rustavi drivers (2 messages of others), Office (1), then the announcements
		waitFor(() -> (list[0] = host.findViewById(R.id.channels)) != null && list[0].getChildCount() == 3);
		assertEquals("Rustavi drivers", text(list[0].getChildAt(0), R.id.chat_channel_title));
		assertEquals("2", text(list[0].getChildAt(0), R.id.chat_channel_unread));
		assertEquals(host.getString(R.string.news), text(list[0].getChildAt(2), R.id.chat_channel_title));

		// the panic message below opens the panic map only while the driver is free
		ApplicationContext.currentDriverStatus = "EMPTY";
		list[0].getChildAt(0).performClick();
		final RecyclerView[] messages = new RecyclerView[1];
		waitFor(() -> (messages[0] = host.findViewById(R.id.chat_messages_list)) != null && messages[0].getAdapter().getItemCount() == 3);
		final EditText input = host.findViewById(R.id.chat_message_input);
		input.setText("Thanks, Levan is fine");
		host.findViewById(R.id.chat_send_button).performClick();
		// The send is done when the list has gained one item and the input has been cleared.
		waitFor(() -> messages[0].getAdapter().getItemCount() == 4 && input.getText().length() == 0);

		// another driver writes: it comes with the next poll
		Chat.of(server).write("1", "102", "All clear on the bridge");
		// One second per round gives the conversation's polling time to fetch the new message.
		waitFor(Duration.ofSeconds(1), () -> messages[0].getAdapter().getItemCount() == 5);

		// the panic message opens the panic map
		messages[0].scrollToPosition(2);
		// Row 2 may not be laid out, so the test scrolls to it and waits for its view holder
		// before clicking.
		waitFor(() -> messages[0].findViewHolderForAdapterPosition(2) != null);
		messages[0].findViewHolderForAdapterPosition(2).itemView.performClick();
		final Intent[] map = new Intent[1];
		waitFor(() -> (map[0] = shadowOf(host).getNextStartedActivity()) != null);
		assertEquals(MapActivity.class.getName(), map[0].getComponent().getClassName());
		assertEquals("7001", map[0].getStringExtra("panic_id"));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
