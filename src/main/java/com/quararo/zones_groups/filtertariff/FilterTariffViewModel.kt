/*
 * Holds the tariff list in one State kept in LiveData. Init loads it through run, ItemChecked
 * rebuilds the list with one tariff's flag changed, and Save sends the current list and then
 * closes. run raises the loading flag around each server call and turns a failure into a ShowError
 * effect.
 */
package com.quararo.zones_groups.filtertariff

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quararo.zones_groups.ZonesGroupsRepository
import kotlinx.coroutines.launch
import livedata.SingleLiveEvent
import tariff.TariffItem
import kotlin.coroutines.cancellation.CancellationException

/**
 * The tariff filter: the tariffs from the server, checked as the driver's lists filter them now;
 * Save sends those checked and closes the screen. A failure is said, and the screen stays.
 */
class FilterTariffViewModel(private val repository: ZonesGroupsRepository) : ViewModel() {

    data class State(val isLoading: Boolean, val items: List<TariffItem>)

    sealed class Effect {
        class ShowError(val message: Throwable) : Effect()
        object Close : Effect()
    }

    sealed class Action {
        object Save : Action()
        class ItemChecked(val item: TariffItem, val isChecked: Boolean) : Action()
    }

    /**
     * Starts loading with no items, so items() and update() find a state before the first load
     * ends.
     */
    val state = MutableLiveData<State>(State(true, emptyList()))
    val effects = SingleLiveEvent<Effect>()

    init {
        run { update(items = repository.tariffFilter()) }
    }

    fun dispatch(action: Action) {
        // ItemChecked matches by id, so every other field of the tariff comes from the current
        // list, not from the action's item.
        when (action) {
            is Action.ItemChecked -> update(items = items().map { if (it.id == action.item.id) it.copy(isChecked = action.isChecked) else it })
            Action.Save -> run {
                // Sends the whole current list, and the repository keeps only those checked; Close
                // is set only if the save returned without throwing.
                repository.saveTariffFilter(items())
                effects.setValue(Effect.Close)
            }
        }
    }

    private fun items() = state.value!!.items

    /**
     * Each parameter defaults to its current value, so update(isLoading = true) changes only the
     * flag and the items stay as they were.
     */
    private fun update(isLoading: Boolean = state.value!!.isLoading, items: List<TariffItem> = items()) {
        state.value = State(isLoading, items)
    }

    private fun run(block: suspend () -> Unit) {
        viewModelScope.launch {
            update(isLoading = true)
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                effects.setValue(Effect.ShowError(e))
            } finally {
                update(isLoading = false)
            }
        }
    }
}
