package message

/** What a screen's Messenger is given to post. */
sealed class MessageEvents {
    class Text(val text: String) : MessageEvents()
}
