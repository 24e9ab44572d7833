/*
 * Holds the driver's organizations as a list that Move reorders in memory and Save sends to the
 * server as ids in their current order. The list is loaded once, when the view model is made. Each
 * change goes through show, which keeps the field and the published items in step. Requests switch
 * State on for the progress and pass any failure to error.
 */
package com.quararo.services

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import livedata.SingleLiveEvent
import model.OrganizationItem

/**
 * The priority of the driver's organizations (OrganizationPriorityFragment): loaded from the server
 * in their order; a row dragged (Move) takes its new place here, and Save keeps the order on the
 * server, then the screen closes.
 */
class OrganizationPriorityViewModel(private val repository: OrganizationsRepository) : ViewModel() {

    sealed class Action {
        data class Move(val from: Int, val to: Int) : Action()
        object Save : Action()
    }

    sealed class ItemsResult {
        data class Loaded(val items: List<OrganizationItem>) : ItemsResult()
        object Empty : ItemsResult()
    }

    sealed class CloseEvent {
        object Close : CloseEvent()
    }

    /** a request is running (the progress shows) */
    data class State(private val loading: Boolean) {
        fun isVisible() = loading
    }

    private val _items = MutableLiveData<ItemsResult>()
    val items: LiveData<ItemsResult> = _items
    val close = SingleLiveEvent<CloseEvent>()
    val error = SingleLiveEvent<Throwable?>()
    private val _state = MutableLiveData(State(false))
    val state: LiveData<State> = _state

    private var organizations: List<OrganizationItem> = emptyList()

    init {
        request { show(repository.organizations()) }
    }

    fun send(action: Action) {
        when (action) {
            is Action.Move -> if (action.from in organizations.indices && action.to in organizations.indices) {
                // Removing first and then inserting at to shifts the rows in between; for example,
                // [A, B, C] moved from 0 to 2 gives [B, C, A]. Indices outside the list are
                // ignored.
                show(organizations.toMutableList().apply { add(action.to, removeAt(action.from)) })
            }
            Action.Save -> request {
                // Close is sent only after the save returns; on a failure error is set and the
                // screen stays open.
                repository.savePriority(organizations.map { it.id })
                close.value = CloseEvent.Close
            }
        }
    }

    private fun show(list: List<OrganizationItem>) {
        organizations = list
        // An empty list is published as Empty, not as Loaded with no items.
        _items.value = if (list.isEmpty()) ItemsResult.Empty else ItemsResult.Loaded(list)
    }

    private fun request(block: suspend () -> Unit) {
        _state.value = State(true)
        viewModelScope.launch {
            try {
                block()
            } catch (e: Exception) {
                error.value = e
            } finally {
                _state.value = State(false)
            }
        }
    }
}
