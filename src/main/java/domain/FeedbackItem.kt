package domain

/**
 * One feedback thread of the list (remote.dto.feedback.FeedbacksResponse).
 */
data class FeedbackItem(
    val id: Long,
    val title: String,
    val content: String,
    val description: String,
    val organizationId: Long,
    val typeId: Long,
    val status: FeedbackStatus
)
