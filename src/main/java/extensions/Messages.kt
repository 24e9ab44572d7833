package extensions

import android.content.Context
import android.widget.Toast
import com.priravik.driver.R
import com.priravik.network.client.HttpException
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.SerializationException

/** Shows a message to the driver, as the old screens' XToast does; null (no message, as errorMessage gives) shows nothing. */
fun Context.showMessage(message: CharSequence?) {
    if (message != null)
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}

/**
 * What to tell the driver about a failed request: the server's refusal (its message), no connection, or the server failed (an HTTP
 * error or a reply that does not parse); null for a request that was only cancelled.
 */
fun Context.errorMessage(error: Throwable): String? = when (error) {
    is CancellationException -> null
    is errors.ServerException -> error.serverMessage?.takeIf { it.isNotEmpty() } ?: getString(R.string.ErrorTryAgain)
    is HttpException, is SerializationException -> getString(R.string.ServerFaultText)
    is IOException -> getString(R.string.ConnectionErrorText)
    else -> getString(R.string.ErrorTryAgain)
}

/** The same as Context.errorMessage. */
@JvmName("errorMessageOf")
fun errorMessage(context: Context, error: Throwable): String? = context.errorMessage(error)

/** Shows a message to the driver from a fragment's screen; null shows nothing. */
fun androidx.fragment.app.Fragment.showMessage(message: CharSequence?) {
    if (message != null)
        context?.showMessage(message)
}

/** Shows a message to the driver (Context.showMessage) from a fragment. */
fun androidx.fragment.app.Fragment.showError(message: CharSequence) = requireContext().showMessage(message)

/** Opens the page in the browser; nothing when no app can open it. */
fun Context.openUrl(url: String) {
    try {
        startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)))
    } catch (e: android.content.ActivityNotFoundException) {
    }
}

/** The same as Context.showMessage, called with the context. */
@JvmName("showMessageIn")
fun showMessage(context: Context, message: CharSequence?) = context.showMessage(message)

/** A short message to the driver (a toast); null shows nothing. */
@JvmName("showToastIn")
fun showToast(context: Context, message: CharSequence?) {
    if (message != null)
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

/** A short message to the driver (a toast); null shows nothing. */
fun Context.showToast(message: CharSequence?) = showToast(this, message)

/** Shows an error's text to the driver; null shows nothing. */
fun android.app.Activity.showError(message: CharSequence?) = showMessage(this, message)

/** A text to show: a string resource (Int) or the text itself; null for none. */
fun Context.resolveString(text: Any?): String? = when (text) {
    is Int -> getString(text)
    null -> null
    else -> text.toString()
}
