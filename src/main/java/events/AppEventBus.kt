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

    /** an order event (an accept) makes the current order's status line stale: it is cleared on each (CurrentOrderOldFragment) */
    private val statusPanelReset by lazy {
        androidx.lifecycle.MutableLiveData<Any>().also { reset -> subscribe { if (it is OrderEvents) reset.value = it } }
    }

    fun statusPanelResetEvent(): androidx.lifecycle.LiveData<Any> = statusPanelReset
}
