/*
 * Hosts a single ChatFragment as a standalone activity for a chat whose id arrives in the "id"
 * intent extra. The companion launcher builds that intent, and the lazy loader turns the extra
 * into ChatArgs whose bundle becomes the fragment's arguments. When the fragment navigates back,
 * it finishes this activity.
 */
package com.quararo.chat_list;

import base.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import chat.ChatArgs;

import databinding.ChatActivityLayoutBinding;

import fragments.FragmentTransactions;

import kotlin.jvm.functions.Function0;

import intents.Intents;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;
import kotlin.text.StringsKt;


import kotlin.jvm.internal.Lambda;

import strings.Strings;


import extensions.ContentBindingKt;

public final class OrderChatActivity extends BaseActivity {


    /**
     * Activity loader related
     */

    private final Lazy<ChatArgs> chatArgs = LazyKt.lazy(new ChatArgsLoader());

    /**
     * Evaluated lazily on the first getChatArgs call, which happens in onCreate when the fragment
     * is first added.
     */
    private final class ChatArgsLoader extends Lambda<ChatArgs> implements Function0<ChatArgs> {

        ChatArgsLoader() {
            super(0);
        }

        @Override
        public final ChatArgs invoke() {
            final String id = OrderChatActivity.this.getIntent().getStringExtra("id");
            // A launch without the "id" extra fails here with IllegalArgumentException.
            if (id == null) throw new IllegalArgumentException();

            // The title resource depends only on whether the id contains "-"; both resources are
            // looked up without format arguments.
            final String name = OrderChatActivity.this.getString(StringsKt.contains(id, "-", false)
                    ? Strings.chat_title_prefixed : Strings.chat_title);
            return new ChatArgs(id, name, -1, false);
        }
    }

    private ChatArgs getChatArgs() {
        return chatArgs.getValue();
    }


    /**
     * Activity launcher section
     */

    public static final OrderChatLauncher Companion = new OrderChatLauncher();

    public static final class OrderChatLauncher {

        private OrderChatLauncher() {
        }

        /**
         * Puts the chat id under "id", the key the loader reads back.
         */
        public final void start(Context context, String chatId) {
            Intent intent = Intents.intentOf(TuplesKt.to("id", chatId));
            intent.setClass(context, OrderChatActivity.class);
            context.startActivity(intent);
        }
    }


    /**
     * Activity overridden methods
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChatActivityLayoutBinding binding = ContentBindingKt.setContentBinding(this, ChatActivityInflater.INSTANCE, false);
        // With no binding, there is no container to place the fragment in, so setup stops.
        if (binding == null) {
            return;
        }
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing fragment with its arguments and state.
        if (savedInstanceState == null) {
            ChatFragment fragment = new ChatFragment();
            fragment.setArguments(getChatArgs().toBundle());
            FragmentTransactions.replace(this, binding.container.getId(), fragment, false, null, 12, null);
        }
    }
}
