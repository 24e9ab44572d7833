package com.priravik.driver.ui.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.IContext;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.ui.activities.BaseKeyValueAdapter;

import java.util.List;

/**
 * Shows chat channels, or a single placeholder row while the channel list is empty and no loading
 * error is flagged. Rows are read from ApplicationContext.chatChannels by position.
 */
public class TabChatChannelsAdapter<T extends Activity & IContext> extends BaseKeyValueAdapter<T> {
    private static class ChannelHolder {
        private final TextView text;
        private final TextView date;
        private final TextView message;
        private final TextView counter;

        private ChannelHolder(TextView text, TextView date, TextView message, TextView counter) {
            this.text = text;
            this.date = date;
            this.message = message;
            this.counter = counter;
        }
    }

    public TabChatChannelsAdapter(T ctx, List<KeyValueResponse> data) {
        super(ctx, data);
    }

    @Override
    public int getViewTypeCount() {
        // Two row layouts, so the ListView keeps the placeholder and channel rows in separate
        // recycle pools.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Must use the same condition as the branch in getView, or a recycled view of the wrong
        // layout is handed back.
        return ApplicationContext.chatChannels.isEmpty() && !ApplicationContext.chatChannelsError ? 1 : 0;
    }

    @Override
    @SuppressWarnings("deprecation")
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        if (ApplicationContext.chatChannels.isEmpty() && !ApplicationContext.chatChannelsError) {
            // The placeholder layout's root is a TextView and the channel row's root is a
            // ViewGroup, so the type of convertView tells which layout it is.
            if (convertView instanceof TextView) {
                v = convertView;
            } else {
                TextView tv;
                try {
                    tv = (TextView) inflater.inflate(R.layout.chat_channels_error, parent, false);
                } catch (Throwable t) {
                    ((IContext) ctx).onInflateError();
                    // On inflate failure the error is reported and a bare View is returned, so the
                    // list still gets a non-null row.
                    return new View(ctx);
                }
                v = tv;
                DriverApplication.setNormalTypeface(true, tv);
            }
        } else {
            TextView text, date, message, counter;
            if (convertView instanceof ViewGroup) {
                v = convertView;
                Object obj = v.getTag(R.attr.holderTag);
                // The holder cached in the tag avoids repeated findViewById calls; a reused row
                // without one gets a holder built and stored.
                if (obj instanceof ChannelHolder) {
                    ChannelHolder holder = (ChannelHolder) obj;
                    text = holder.text;
                    date = holder.date;
                    message = holder.message;
                    counter = holder.counter;
                } else {
                    text = (TextView) v.findViewById(R.id.text);
                    date = (TextView) v.findViewById(R.id.date);
                    message = (TextView) v.findViewById(R.id.message);
                    counter = (TextView) v.findViewById(R.id.count_new_messages);
                    v.setTag(R.attr.holderTag, new ChannelHolder(text, date, message, counter));
                }
            } else {
                try {
                    v = inflater.inflate(R.layout.chat_channel, parent, false);
                } catch (Throwable t) {
                    ((IContext) ctx).onInflateError();
                    return new View(ctx);
                }
                text = (TextView) v.findViewById(R.id.text);
                date = (TextView) v.findViewById(R.id.date);
                message = (TextView) v.findViewById(R.id.message);
                counter = (TextView) v.findViewById(R.id.count_new_messages);
                v.setTag(R.attr.holderTag, new ChannelHolder(text, date, message, counter));
                DriverApplication.setNormalTypeface(true, text, date, message, counter);
            }

            // An out-of-range position, for example after the shared list shrank before the
            // adapter was refreshed, shows "???" with the detail views hidden and no click
            // listener.
            if (position < 0 || ApplicationContext.chatChannels.isEmpty() || position >= ApplicationContext.chatChannels.size()) {
                text.setText("???");
                date.setText("");
                message.setText("");
                date.setVisibility(View.GONE);
                message.setVisibility(View.GONE);
                counter.setVisibility(View.GONE);
                v.setOnClickListener(null);
            } else {
                final KeyValueResponse channel = ApplicationContext.chatChannels.get(position);
                // A channel missing its key or its display text shows the same "???" row.
                if (channel == null || TextUtils.isEmpty(channel.k) || TextUtils.isEmpty(channel.v)) {
                    text.setText("???");
                    date.setText("");
                    message.setText("");
                    date.setVisibility(View.GONE);
                    message.setVisibility(View.GONE);
                    counter.setVisibility(View.GONE);
                    v.setOnClickListener(null);
                } else {
                    text.setText(channel.v);
                    if (TextUtils.isEmpty(channel.d)) {
                        date.setText("");
                        date.setVisibility(View.GONE);
                    } else {
                        date.setText(channel.d);
                        date.setVisibility(View.VISIBLE);
                    }
                    if (TextUtils.isEmpty(channel.s)) {
                        message.setText("");
                        message.setVisibility(View.GONE);
                    } else {
                        message.setText(channel.s);
                        message.setVisibility(View.VISIBLE);
                    }
                    // The unread counter is hidden when it is empty or exactly "0".
                    if (TextUtils.isEmpty(channel.u) || "0".equals(channel.u)) {
                        counter.setText("");
                        counter.setVisibility(View.GONE);
                    } else {
                        counter.setText(channel.u);
                        counter.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        return v;
    }
}
