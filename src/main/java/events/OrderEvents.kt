package events

/** Events of the order that the app's parts post on the event bus (AppEventBus) or track. */
sealed class OrderEvents {
    /** the server took the driver's accept */
    object Accepted : OrderEvents()

    /** the driver tapped the accept button */
    object AcceptClicked : OrderEvents()
}
