package message

import android.content.Context
import extensions.showMessage

/** Shows messages to the driver over whatever screen is in front, also one that a closing screen leaves. */
class MessageDispatcher(context: Context) {

    private val context = context.applicationContext

    fun show(message: Message) {
        when (message) {
            is Message.Text -> context.showMessage(message.text)
        }
    }
}
