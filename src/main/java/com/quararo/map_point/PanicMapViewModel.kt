package com.quararo.map_point

import alarm.AlarmResponse
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The alarm of the panic map (its id is the "panic_id" argument): asked again every few seconds
 * while the screen is there, as the old app follows an alarm, until it is over (its text is then
 * overText) or the server fails.
 */
class PanicMapViewModel(
    private val repository: PanicRepository,
    handle: SavedStateHandle,
    private val overText: String,
) : ViewModel() {

    private val mutableAlarm = MutableLiveData<AlarmResponse>()
    private val mutableError = MutableLiveData<Throwable>()

    val alarm: LiveData<AlarmResponse> = mutableAlarm
    val error: LiveData<Throwable> = mutableError

    init {
        val id = handle.get<String>("panic_id").orEmpty()
        viewModelScope.launch {
            while (true) {
                val alarm = try {
                    repository.panic(id)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    mutableError.value = e
                    return@launch
                }
                if (alarm.description == null) {
                    mutableAlarm.value = alarm.copy(description = overText)
                    return@launch
                }
                mutableAlarm.value = alarm
                delay(POLL_MS)
            }
        }
    }

    class Factory(private val repository: PanicRepository, private val overText: () -> String) {
        fun create(handle: SavedStateHandle) = PanicMapViewModel(repository, handle, overText())
    }

    companion object {
        const val POLL_MS = 5000L
    }
}
