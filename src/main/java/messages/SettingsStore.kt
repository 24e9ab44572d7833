package messages

import android.content.Context
import android.widget.Toast
import notices.Notice

/** Shows the notice a settings screen ends with; it outlives the screen (shown by the application). */
class SettingsStore(context: Context) {

    private val context = context.applicationContext

    fun showMessage(notice: Notice) {
        when (notice) {
            is Notice.Text -> Toast.makeText(context, notice.text, Toast.LENGTH_LONG).show()
        }
    }
}
