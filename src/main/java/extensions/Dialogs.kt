package extensions

import android.app.Activity
import com.priravik.driver.R
import dialogs.AppDialog

/** Shows the message to the driver in a dialog with an OK button (dialogs.AppDialog). */
fun Activity.showDialog(message: CharSequence) {
    AppDialog.Builder(this).message(message.toString()).positiveButton(R.string.ok).show()
}
