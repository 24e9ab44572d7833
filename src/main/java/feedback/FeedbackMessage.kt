package feedback

/**
 * One message of a feedback thread. isAnswer is true for the support service's replies; rating is
 * null when the message carries none; order is the order the message is about, if any.
 */
data class FeedbackMessage(
    val id: Long,
    val content: String,
    val isAnswer: Boolean,
    val date: String,
    val rating: Rating?,
    val alias: String,
    val order: FeedbackOrder?
)
