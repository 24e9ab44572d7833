/*
 * Builds the chat channel list's adapter and its row dividers. A shared diff callback lets the
 * adapter update rows in place, each row shows a title and an unread badge, and a tap on a row
 * goes to the host's onItemClick.
 */
package base;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.driver.R;
import com.priravik.remote.dto.ChatChannelResponse;

import adapter.ChannelAdapter;

/** The rows of the chat channels: the title and the unread messages ("9+" beyond nine, none at zero); a tap goes to the host. */
public final class ChannelListFactory {

    private ChannelListFactory() {
    }

    /**
     * One instance, shared by every adapter made here; DiffUtil uses it to match old and new lists
     * so only rows that changed are bound again.
     */
    private static final DiffUtil.ItemCallback<ChatChannelResponse> DIFF = new DiffUtil.ItemCallback<ChatChannelResponse>() {
        @Override
        public boolean areItemsTheSame(ChatChannelResponse a, ChatChannelResponse b) {
            // A channel with a null id never matches, so it is removed and inserted rather than
            // updated in place.
            return a.id != null && a.id.equals(b.id);
        }

        @Override
        public boolean areContentsTheSame(ChatChannelResponse a, ChatChannelResponse b) {
            // Any change to the unread count, title or opened value binds the row again.
            return a.unread == b.unread && java.util.Objects.equals(a.title, b.title) && java.util.Objects.equals(a.opened, b.opened);
        }
    };

    public static ChannelAdapter<ChatChannelResponse> createAdapter(ChannelsHost host) {
        return new ChannelAdapter<>(DIFF, R.layout.item_chat_channel, (row, channel) -> {
            ((TextView) row.findViewById(R.id.chat_channel_title)).setText(channel.title);
            final TextView unread = row.findViewById(R.id.chat_channel_unread);
            unread.setVisibility(channel.unread > 0 ? View.VISIBLE : View.GONE);
            // A count of 12 shows "9+" and 5 shows "5"; at zero the badge is hidden, so its text
            // is never seen.
            unread.setText(channel.unread > 9 ? "9+" : String.valueOf(channel.unread));
        }, host::onItemClick);
    }

    public static RecyclerView.ItemDecoration createItemDecoration(Context context) {
        return new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
    }
}
