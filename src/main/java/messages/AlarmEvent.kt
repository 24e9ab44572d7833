package messages

/** An event of the alarms the driver follows. */
sealed class AlarmEvent {
    /** a message about it for the driver */
    data class Message(val text: String) : AlarmEvent()
}
