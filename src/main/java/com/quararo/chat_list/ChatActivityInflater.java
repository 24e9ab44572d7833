package com.quararo.chat_list;

import android.view.LayoutInflater;

import databinding.ChatActivityLayoutBinding;

import functions.Mapping;

import runtime.FunctionReferenceBase;

/**
 * Function reference to ChatActivityLayoutBinding.inflate, so ContentBinder can create the
 * binding. Stateless, so one shared INSTANCE is used.
 */
final class ChatActivityInflater extends FunctionReferenceBase implements Mapping<LayoutInflater, ChatActivityLayoutBinding> {

    public static final ChatActivityInflater INSTANCE = new ChatActivityInflater();

    ChatActivityInflater() {
        super(1, ChatActivityLayoutBinding.class, "inflate", "inflate(Landroid/view/LayoutInflater;)Lcom/priravik/screen/chat_list_impl/databinding/ChatActivityLayoutBinding;", 0);
    }

    @Override
    public final ChatActivityLayoutBinding invoke(LayoutInflater layoutInflater) {
        return ChatActivityLayoutBinding.inflate(layoutInflater);
    }
}
