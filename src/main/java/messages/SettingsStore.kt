package messages

import android.content.Context
import extensions.showMessage
import notices.Notice

/** Shows the notice a settings screen ends with; it outlives the screen (shown by the application). */
class SettingsStore(context: Context) {

    private val context = context.applicationContext

    fun showMessage(notice: Notice) {
        when (notice) {
            is Notice.Text -> context.showMessage(notice.text)
        }
    }
}
