package menuscreen

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import commissions.CommissionsRepository
import kotlinx.coroutines.launch
import livedata.SingleLiveEvent
import menumodel.ChangeDriverAutoState

/**
 * Changes the car the commission counts (com.quararo.menu.ChangeDriverAutoFragment): the driver's
 * cars from the server; a car picked is sent at once (CommissionCarSet) and shown selected once the
 * server has it; close leaves the screen.
 */
class ChangeDriverAutoViewModel(private val repository: CommissionsRepository) : ViewModel() {

    private val items = MutableLiveData<ChangeDriverAutoState?>()
    private val closeEvent = SingleLiveEvent<Unit>()

    /** the server's refusal or a failed request */
    val error: LiveData<Throwable> = SingleLiveEvent()

    init {
        viewModelScope.launch {
            try {
                load()
            } catch (e: Exception) {
                (error as SingleLiveEvent).value = e
            }
        }
    }

    private suspend fun load() {
        items.value = ChangeDriverAutoState(repository.cars().items.map { ChangeDriverAutoState.Item(it.id, it.title, it.subtitle, it.selected) })
    }

    fun items(): LiveData<ChangeDriverAutoState?> = items

    fun closeEvent(): LiveData<Unit> = closeEvent

    fun onItemSelected(item: ChangeDriverAutoState.Item) {
        if (item.selected)
            return
        viewModelScope.launch {
            try {
                repository.setCar(item.id)
                load()
            } catch (e: Exception) {
                (error as SingleLiveEvent).value = e
            }
        }
    }

    fun onCloseClick() {
        closeEvent.value = Unit
    }
}
