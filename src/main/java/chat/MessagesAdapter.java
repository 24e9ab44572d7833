/*
 * Keeps its own list of messages, binds each one to a row showing author, text, date and a
 * location link, and passes row gestures to three optional callbacks. setMessages replaces the
 * whole list. appendMessages adds only messages whose id is greater than the last row's, so
 * passing the same batch twice adds no rows.
 */
package chat;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priravik.driver.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import model.ChatMessage;

/** The messages of a chat, oldest first: a tap, a tap on the location and a long press (copy) go to the screen. */
public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.Holder> {

    /**
     * Looks up the four views once per inflated row, so binding does not search the layout again.
     */
    static final class Holder extends RecyclerView.ViewHolder {
        final TextView author, text, date, location;

        Holder(View view) {
            super(view);
            author = view.findViewById(R.id.chat_message_author);
            text = view.findViewById(R.id.chat_message_text);
            date = view.findViewById(R.id.chat_message_date);
            location = view.findViewById(R.id.chat_message_location);
        }
    }

    private final List<ChatMessage> messages = new ArrayList<>();
    /**
     * Each callback may be null; the row listeners check before invoking, so an unset callback
     * simply ignores the gesture.
     */
    private Function1<ChatMessage, Unit> onMessageClick, onLocationClick, onCopy;

    public void setOnMessageClick(Function1<ChatMessage, Unit> listener) { onMessageClick = listener; }

    public void setOnLocationClick(Function1<ChatMessage, Unit> listener) { onLocationClick = listener; }

    public void setOnCopy(Function1<ChatMessage, Unit> listener) { onCopy = listener; }

    /**
     * Returns a copy, so callers cannot change the adapter's list without its notifications.
     */
    public List<ChatMessage> getMessages() {
        return new ArrayList<>(messages);
    }

    /** Shows these messages in place of the others, then runs done (may be null). */
    public void setMessages(List<ChatMessage> list, Runnable done) {
        messages.clear();
        messages.addAll(list);
        notifyDataSetChanged();
        if (done != null)
            done.run();
    }

    /** Adds those of the messages that are newer than the last one shown. */
    public void appendMessages(List<ChatMessage> list) {
        // Long.MIN_VALUE lets every message pass when nothing is shown yet. Only the last row is
        // compared: with last id 10, incoming ids 9, 11 and 12 add 11 and 12, in the order given.
        final long last = messages.isEmpty() ? Long.MIN_VALUE : messages.get(messages.size() - 1).getId();
        final int start = messages.size();
        for (ChatMessage m : list)
            if (m.getId() > last)
                messages.add(m);
        // Notifies only the new tail; when nothing was added, the range is empty.
        notifyItemRangeInserted(start, messages.size() - start);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final ChatMessage m = messages.get(position);
        final ChatMessage.Author author = m.getAuthor();
        // The label is the nickname with the callsign in brackets when both exist, or the callsign
        // alone when the nickname is empty. For example, nickname Nick, callsign 42 and to 7 give
        // "Nick (42) → 7".
        String name = author == null ? "" : author.getNickname();
        if (author != null && !TextUtils.isEmpty(author.getCallsign()))
            name = TextUtils.isEmpty(name) ? author.getCallsign() : name + " (" + author.getCallsign() + ")";
        if (!TextUtils.isEmpty(m.getTo()))
            name = name + " → " + m.getTo();
        holder.author.setText(name);
        holder.text.setText(m.getText());
        holder.date.setText(m.getDate());
        holder.location.setVisibility(m.getLocation() == null ? View.GONE : View.VISIBLE);
        // Listeners are set again on every bind because holders are recycled, and m must be this
        // row's message.
        holder.location.setOnClickListener(v -> { if (onLocationClick != null) onLocationClick.invoke(m); });
        holder.itemView.setOnClickListener(v -> { if (onMessageClick != null) onMessageClick.invoke(m); });
        holder.itemView.setOnLongClickListener(v -> {
            if (onCopy != null)
                onCopy.invoke(m);
            // Consumes the long press even when no copy callback is set.
            return true;
        });
    }
}
