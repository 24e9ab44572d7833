package commands

/** What the order detail's view model asks its screen to do. */
sealed class OrderDetailCommand {
    /** open the review of the order (args: its id) */
    class OpenReview(val args: Long) : OrderDetailCommand()
}
