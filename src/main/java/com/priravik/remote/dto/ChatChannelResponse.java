package com.priravik.remote.dto;

import com.google.gson.annotations.SerializedName;

/** A chat channel of the driver as ChatChannels sends it: its id, title, type, whether the driver has opened it, and its unread messages. */
public class ChatChannelResponse {

    @SerializedName("id")
    public String id;

    @SerializedName("title")
    public String title;

    /** the channel's kind as digits (a common channel "0", an order's chat "1", ...) */
    @SerializedName("type")
    public String type;

    /** "1" once the driver has opened it */
    @SerializedName("opened")
    public String opened;

    @SerializedName("unread")
    public int unread;

    /** the dispatcher's announcements */
    public boolean isNews() {
        return "news".equals(id);
    }

    /** the system notifications */
    public boolean isNotifications() {
        return "notifications".equals(id);
    }

    /** the conversation with the support service */
    public boolean isSupportChat() {
        return "support".equals(id);
    }

    /** a page of the dispatch service */
    public boolean isWebPage() {
        return "web".equals(id);
    }
}
