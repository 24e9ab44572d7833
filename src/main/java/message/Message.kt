package message

/** A message to the driver (MessageDispatcher). */
sealed class Message {
    class Text(val text: String) : Message()
}
