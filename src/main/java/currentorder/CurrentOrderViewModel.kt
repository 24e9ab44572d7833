package currentorder

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priravik.remote.dto.UpdateExResponse
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException

/** The current order tab's model: the driver's state and current order, asked again each update period the server gives. */
class CurrentOrderViewModel(private val repository: CurrentOrderRepository) : ViewModel() {

    /** the driver's state and the current order (null: none) */
    class State(val status: UpdateExResponse.Status?, val order: UpdateExResponse.OrderInfo?)

    private val state = MediatorLiveData<State?>().apply {
        addSource(repository.status) { reply -> value = reply?.let { State(it.status, it.orderInfo) } }
    }

    /** null until the server has answered */
    fun currentOrderState(): LiveData<State?> = state

    init {
        viewModelScope.launch {
            while (true) {
                load()
                delay(1000L * (repository.status.value?.status?.updatePeriod ?: 0).coerceAtLeast(MIN_PERIOD_S))
            }
        }
    }

    /** a tap on the price: the order is asked again */
    fun onPriceClick() {
        viewModelScope.launch { load() }
    }

    private suspend fun load() {
        try {
            repository.load()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // no connection: the last state stays shown
        }
    }

    private companion object {
        const val MIN_PERIOD_S = 5
    }
}
