package domain

/**
 * The driver's feedback threads: the open and the closed ones, how many open ones have a new
 * message, and the link to the driver assistance page.
 */
data class FeedbacksDomain(
    val active: List<FeedbackItem>,
    val archive: List<FeedbackItem>,
    val newMessagesCount: Int,
    val driverAssistanceLink: String
)
