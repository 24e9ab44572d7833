package login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

/** Events a view model sends its screen once each (not again to a screen made anew). */
class LiveEvent<T : Any> {

    private val source = MutableLiveData<Pending<T>>()

    /** the events not yet handled */
    val liveData: LiveData<T> = MediatorLiveData<T>().apply {
        addSource(source) { pending -> pending.take()?.let { value = it } }
    }

    fun post(event: T) {
        source.value = Pending(event)
    }

    private class Pending<T>(private var value: T?) {
        fun take(): T? = value.also { value = null }
    }
}
