/*
 * Holds the sorting screen in uiStateLiveData, which starts as loading so moves and saves wait for
 * the load in init. The loaded list is kept beside it as the baseline: update() compares against
 * it to decide whether reset is offered, and ClearClicked compares against it to skip saving. The
 * screen is told to close through Finished after a failed load, an unchanged list or any completed
 * save().
 */
package com.quararo.zones_groups.zonessort

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quararo.zones_groups.GroupType
import com.quararo.zones_groups.ZonesGroupsRepository
import common.launchSafely
import groups.GroupItem
import kotlinx.coroutines.launch
import livedata.SingleLiveEvent
import kotlin.coroutines.cancellation.CancellationException

/**
 * Sorting a group's items (SortZonesActivity): the items in the driver's order from the server,
 * moved by drag; the button (ClearClicked) saves a changed order on the server and closes, saying
 * whether it was saved, failed or is unchanged; the menu's reset, once confirmed, puts back the
 * server's order.
 */
class SortZonesViewModel(private val repository: ZonesGroupsRepository, private val type: GroupType) : ViewModel() {

    class SortZonesViewModelFactory(private val repository: ZonesGroupsRepository) {
        fun create(type: GroupType) = SortZonesViewModel(repository, type)
    }

    data class UiState(val isLoading: Boolean, val isResetVisible: Boolean, val items: List<GroupItem.Existing>)

    sealed class ViewModelEvent {
        /** opens a screen (an activity's class) */
        class Navigate(val screen: Class<out android.app.Activity>) : ViewModelEvent()
        class Finished(val isSaved: Boolean, val isFailed: Boolean) : ViewModelEvent()
        object ShowResetConfirmation : ViewModelEvent()
    }

    sealed class ViewModelAction {
        class Move(val from: Int, val to: Int) : ViewModelAction()
        object ClearClicked : ViewModelAction()
        object ResetFromMenu : ViewModelAction()
        object ResetConfirmed : ViewModelAction()
    }

    val uiStateLiveData = MutableLiveData(UiState(true, false, emptyList()))
    val eventLiveData = SingleLiveEvent<ViewModelEvent>()

    /** the order as loaded, and whether the driver had sorted it */
    private var loaded: List<GroupItem.Existing> = emptyList()
    private var custom = false

    init {
        // A failed load closes the screen as failed, and the state stays loading.
        viewModelScope.launchSafely({ eventLiveData.setValue(ViewModelEvent.Finished(isSaved = false, isFailed = true)) }) {
            val (custom, items) = repository.sort(type)
            // The qualifier is needed because the destructured custom shadows the field.
            this@SortZonesViewModel.custom = custom
            loaded = items
            update(items)
        }
    }

    fun onAction(action: ViewModelAction) {
        // Never null: the live data starts with a state and is only ever set to states.
        val state = uiStateLiveData.value!!
        when (action) {
            is ViewModelAction.Move -> {
                // Moves are ignored while loading and when either index falls outside the list.
                if (state.isLoading || action.from !in state.items.indices || action.to !in state.items.indices)
                    return
                val items = state.items.toMutableList()
                // Example: [A,B,C] with from 0 and to 2 removes A, leaving [B,C], then inserts it
                // at 2, giving [B,C,A].
                items.add(action.to, items.removeAt(action.from))
                update(items)
            }
            ViewModelAction.ClearClicked ->
                if (state.items == loaded)
                    eventLiveData.setValue(ViewModelEvent.Finished(isSaved = false, isFailed = false))
                else
                    save(state.items)
            ViewModelAction.ResetFromMenu -> eventLiveData.setValue(ViewModelEvent.ShowResetConfirmation)
            // The reset sends an empty list as the order.
            ViewModelAction.ResetConfirmed -> save(emptyList())
        }
    }

    private fun save(items: List<GroupItem.Existing>) {
        // No save starts while a load or another save is running.
        if (uiStateLiveData.value!!.isLoading)
            return
        uiStateLiveData.value = uiStateLiveData.value!!.copy(isLoading = true)
        viewModelScope.launch {
            val saved = try {
                repository.saveSort(type, items)
                true
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                false
            }
            uiStateLiveData.value = uiStateLiveData.value!!.copy(isLoading = false)
            // Here exactly one of the flags is true; both false comes only from the unchanged
            // case.
            eventLiveData.setValue(ViewModelEvent.Finished(isSaved = saved, isFailed = !saved))
        }
    }

    private fun update(items: List<GroupItem.Existing>) {
        // Reset is offered when the server said the driver had sorted before, or when the current
        // order differs from the loaded one.
        uiStateLiveData.value = UiState(false, custom || items != loaded, items)
    }
}
