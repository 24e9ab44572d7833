package com.quararo.feedback.chat

import android.os.Bundle
import androidx.navigation.NavArgs
import androidx.navigation.NavDirections
import com.priravik.driver.R

/** The conversation's arguments (feedback_graph): its thread, 0 for a new one. */
data class FeedbackChatFragmentArgs(val feedbackId: Long) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = FeedbackChatFragmentArgs(bundle.getLong("feedbackId"))
    }
}

object FeedbackChatFragmentDirections {

    /** A link of the conversation, opened inside the app (the old app's WebViewActivity). */
    fun actionOpenLink(url: String): NavDirections = object : NavDirections {
        override val actionId = R.id.action_open_link
        override val arguments = Bundle().apply { putString("web_url", url) }
    }
}
