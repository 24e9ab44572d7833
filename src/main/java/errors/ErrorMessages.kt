package errors

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import extensions.errorMessage
import extensions.showMessage
import remote.ServiceException

/** What to tell the driver about a failed request: the server's own text where it sent one. */
object ErrorMessages {
    @JvmStatic
    fun fromException(context: Context, error: Throwable): String? = getErrorMessage(context, error)
}

/** The same, under the name the map search uses. */
fun getErrorMessage(context: Context, error: Throwable): String? = when {
    error is ServiceException && !error.message.isNullOrBlank() -> error.message
    else -> context.errorMessage(error)
}

/** Shows the message to the driver, as a short notice over the screen. */
fun showMessage(fragment: Fragment, message: String) = fragment.showMessage(message)

object ErrorDialogs {
    /** Shows the message in a dialog the driver closes. */
    @JvmStatic
    fun show(fragment: Fragment, message: String) {
        AlertDialog.Builder(fragment.requireContext())
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
