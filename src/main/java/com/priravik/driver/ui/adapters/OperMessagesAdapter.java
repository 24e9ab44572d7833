/*
 * Shows the chat messages cached for one order, starting from that order's operator-message cache.
 * After each update passed to the parent, it calls ApplicationContext.touchOperMessages for the
 * same order.
 */
package com.priravik.driver.ui.adapters;

import android.app.Activity;

import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.IContext;
import com.priravik.driver.responses.ChatMessageResponse;

public class OperMessagesAdapter<T extends Activity & IContext> extends TabChatAdapter<T> {
    private final String orderId;

    public OperMessagesAdapter(T context, String orderId) {
        super(context, ApplicationContext.getOperMessagesCache(orderId), null, false, true);
        this.orderId = orderId;
    }

    @Override
    public void updateData(ChatMessageResponse[] update, boolean reverse) {
        super.updateData(update, reverse);
        ApplicationContext.touchOperMessages(orderId);
    }
}
