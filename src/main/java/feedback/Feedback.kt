package feedback

/**
 * A feedback thread with the support service (remote.dto.feedback.FeedbackDto).
 */
class Feedback {
    /** The footer shown under the thread: its title and text, "" when the server sent none. */
    data class Information(val title: String, val text: String)
}
