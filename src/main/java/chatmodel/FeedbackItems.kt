package chatmodel

import core.Rate
import feedback.FeedbackOrder
import items.ListItem

/** The rows of a feedback conversation (com.quararo.feedback.chat.FeedbackChatFragment). */

/** The invitation to write, in a thread with no messages yet. */
object WelcomeItem : ListItem {
    override val id = "welcome"
}

/** The offer to rate the support service's last answer. */
data class RateMessage(val messageId: Long, val text: String) : ListItem {
    override val id = "rate$messageId"
}

/** A message of the thread. */
data class MessageItem(val message: OrderItem) : ListItem {
    override val id = "message" + message.id
}

/**
 * A message as shown: isSelected for the support service's answers (titled by who answered), title,
 * text (its date), message, the order it is about, and the driver's rating of an answer (null: none).
 */
data class OrderItem(
    val id: Long,
    val isSelected: Boolean,
    val title: String,
    val text: String,
    val message: String,
    val order: FeedbackOrder?,
    val rate: Rate?
)
