package domain

/**
 * The state of a feedback thread in the list (remote.dto.feedback.FeedbacksResponse).
 */
sealed class FeedbackStatus {
    object Open : FeedbackStatus()
    object NewMessage : FeedbackStatus()
    object Closed : FeedbackStatus()
    object Locked : FeedbackStatus()
}
