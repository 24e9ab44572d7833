/*
 * Supplies the inflation of the chat activity layout binding as one shared, stateless Kotlin
 * function, so the binding helper in OrderChatActivity can inflate the layout from a
 * LayoutInflater.
 */
package com.quararo.chat_list;

import android.view.LayoutInflater;

import databinding.ChatActivityLayoutBinding;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class ChatActivityInflater extends Lambda<ChatActivityLayoutBinding> implements Function1<LayoutInflater, ChatActivityLayoutBinding> {

    public static final ChatActivityInflater INSTANCE = new ChatActivityInflater();

    ChatActivityInflater() {
        // The arity passed to Lambda is one, matching the single LayoutInflater parameter of
        // invoke.
        super(1);
    }

    @Override
    public final ChatActivityLayoutBinding invoke(LayoutInflater layoutInflater) {
        return ChatActivityLayoutBinding.inflate(layoutInflater);
    }
}
