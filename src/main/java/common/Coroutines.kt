package common

import android.util.Log
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Launches the block; an exception it throws (other than cancellation) goes to [onError], which
 * logs it unless the caller says otherwise, and is not rethrown.
 */
fun CoroutineScope.launchSafely(
    onError: (Exception) -> Unit = { Log.w("launchSafely", it) },
    block: suspend CoroutineScope.() -> Unit
): Job = launch {
    try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        onError(e)
    }
}
