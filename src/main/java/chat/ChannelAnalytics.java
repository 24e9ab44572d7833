package chat;

import tracking.Analytics;
import tracking.EventParams;

/** The chat channels' analytics: a channel opened from the list. */
public class ChannelAnalytics {

    public void onChannelClick(String channelId, boolean opened, String source) {
        final EventParams params = EventParams.of("id", channelId).put("opened", opened);
        if (source != null)
            params.put("source", source);
        new Analytics().logEventWithParams("cChatChannel", params);
    }
}
