package login

import androidx.lifecycle.LiveData
import livedata.SingleLiveEvent

/** Events a view model sends its screen once each (not again to a screen made anew). */
class LiveEvent<T : Any> {

    private val events = SingleLiveEvent<T>()

    /** the events not yet handled */
    val liveData: LiveData<T> = events

    fun post(event: T) {
        events.value = event
    }
}
