package extensions

import android.content.Context
import android.widget.Toast
import com.priravik.driver.R
import com.priravik.network.client.HttpException
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.SerializationException

/** Shows a message to the driver, as the old screens' XToast does. */
fun Context.showMessage(message: CharSequence) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}

/**
 * What to tell the driver about a failed request: no connection, or the server failed (an HTTP
 * error or a reply that does not parse); null for a request that was only cancelled.
 */
fun Context.errorMessage(error: Throwable): String? = when (error) {
    is CancellationException -> null
    is HttpException, is SerializationException -> getString(R.string.ServerFaultText)
    is IOException -> getString(R.string.ConnectionErrorText)
    else -> getString(R.string.ErrorTryAgain)
}
