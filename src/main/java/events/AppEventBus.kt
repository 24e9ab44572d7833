package events

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

/** The app's events: each posted event goes to every subscriber, on the main thread. */
class AppEventBus {
    private val subscribers = CopyOnWriteArrayList<(Any) -> Unit>()
    private val main = Handler(Looper.getMainLooper())

    fun subscribe(subscriber: (Any) -> Unit) {
        subscribers.add(subscriber)
    }

    fun post(event: Any) {
        main.post { subscribers.forEach { it(event) } }
    }
}
