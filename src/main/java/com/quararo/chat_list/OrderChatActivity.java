package com.quararo.chat_list;

import activities.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import chat.ChatArgs;

import databinding.ChatActivityLayoutBinding;

import fragments.FragmentTransactions;

import functions.Producer;

import intents.Intents;

import lang.LazyFactory;
import lang.LazyValue;
import lang.Pairs;

import runtime.LambdaBase;

import strings.Strings;

import text.TextMatch;

import ui.ContentBinder;

public final class OrderChatActivity extends BaseActivity {


    /**
     * Activity loader related
     */

    private final LazyValue chatArgs = LazyFactory.create(new ChatArgsLoader());

    /**
     * Builds the chat arguments lazily from the "id" extra on first use.
     */
    private final class ChatArgsLoader extends LambdaBase<ChatArgs> implements Producer<ChatArgs> {

        ChatArgsLoader() {
            super(0);
        }

        @Override
        public final ChatArgs invoke() {
            final String id = OrderChatActivity.this.getIntent().getStringExtra("id");
            // The id extra is required; without it, the first read of chatArgs throws.
            if (id == null) throw new IllegalArgumentException();

            // The title resource depends on whether TextMatch matches the id against "-".
            final String name = OrderChatActivity.this.getString(TextMatch.matches(id, "-", false, 2, null)
                    ? Strings.chat_title_prefixed : Strings.chat_title);
            return new ChatArgs(id, name, -1, false);
        }
    }

    private ChatArgs getChatArgs() {
        return (ChatArgs) chatArgs.getValue();
    }


    /**
     * Activity launcher section
     */

    public static final OrderChatLauncher Companion = new OrderChatLauncher();

    public static final class OrderChatLauncher {

        private OrderChatLauncher() {
        }

        /**
         * Puts chatId under "id", the key ChatArgsLoader reads.
         */
        public final void start(Context context, String chatId) {
            Intent intent = Intents.create(Pairs.of("id", chatId));
            intent.setClass(context, OrderChatActivity.class);
            context.startActivity(intent);
        }
    }


    /**
     * Activity overridden methods
     */

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ChatActivityLayoutBinding binding = (ChatActivityLayoutBinding) ContentBinder.bind(this, ChatActivityInflater.INSTANCE, false, false, false, 12, null);
        // If no binding is produced, no fragment is added.
        if (binding == null) {
            return;
        }
        // Adds the fragment only on a fresh start, since after recreation the fragment manager
        // restores the existing one.
        if (bundle == null) {
            ChatFragment fragment = new ChatFragment();
            fragment.T1(getChatArgs().toBundle());
            FragmentTransactions.replace(this, binding.container.getId(), fragment, false, null, 12, null);
        }
    }
}
