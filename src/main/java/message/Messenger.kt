package message

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import extensions.showMessage

/**
 * A screen's messages to the driver (shown also after the screen has closed), and the events of the
 * driver's state that the screen follows.
 */
class Messenger(private val context: Context) {

    fun post(event: MessageEvents) {
        when (event) {
            is MessageEvents.Text -> context.applicationContext.showMessage(event.text)
        }
    }

    /** a change of the driver's state */
    fun events(): LiveData<Unit> = stateEvents

    private companion object {
        val stateEvents = MutableLiveData<Unit>()
    }
}
