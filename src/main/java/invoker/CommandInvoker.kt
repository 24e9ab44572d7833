package invoker

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Runs the commands it is given one after another, in the order they were enqueued, on the main
 * thread (the commands' requests switch to a background thread themselves), so that the
 * replies' handling can show toasts and touch views.
 */
open class CommandInvoker(scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)) {

    private val queue = Channel<Command>(Channel.UNLIMITED)

    init {
        scope.launch {
            for (command in queue) {
                try {
                    command.execute()
                } catch (e: kotlinx.coroutines.CancellationException) {
                    throw e
                } catch (t: Throwable) {
                    Timber.e(t, "command %s failed", command)
                }
            }
        }
    }

    fun enqueue(command: Command) {
        queue.trySend(command)
    }
}
