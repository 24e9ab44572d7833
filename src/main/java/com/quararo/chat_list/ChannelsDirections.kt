package com.quararo.chat_list

import androidx.navigation.NavDirections
import chat.ChatArgs
import com.priravik.driver.R

/** The ways on from the chat channels (chat_graph): a channel's conversation (ChatFragment), with its arguments. */
class ChannelsDirections private constructor() {

    private class ToChat(private val args: ChatArgs) : NavDirections {
        override val actionId: Int = R.id.to_chat
        override val arguments: android.os.Bundle get() = args.toBundle()
    }

    companion object {
        fun toChat(id: String?, title: String?, type: Int, opened: Boolean): NavDirections = ToChat(ChatArgs(id, title, type, opened))
    }
}
