package com.quararo.services

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import errors.ServerException
import kotlinx.coroutines.launch
import livedata.SingleLiveEvent
import model.OrganizationItem

/**
 * The organizations list (OrganizationListFragment): loaded from the server when made, and after Reset
 * (the view torn down) again once a view observes it (back from an organization the driver may have
 * changed); Remove makes the driver leave them, the server's refusal shown as a message.
 */
class OrganizationListViewModel(private val repository: OrganizationsRepository) : ViewModel() {

    sealed class Action {
        object Remove : Action()
        object Reset : Action()
    }

    sealed class Event {
        data class ShowMessage(val message: String) : Event()
    }

    data class State(val organizations: List<OrganizationItem>)

    /** isCreateVisible: no screen of the app creates an organization (the list's "create" has no destination), so it stays hidden */
    data class MenuState(val isCreateVisible: Boolean, val isLoading: Boolean)

    /** reset: loaded again when next observed */
    private var stale = false
    private val _state: MutableLiveData<State> = object : MutableLiveData<State>(State(emptyList())) {
        override fun onActive() {
            if (stale) {
                stale = false
                load()
            }
        }
    }
    val state: LiveData<State> = _state
    private val _menuState = MutableLiveData(MenuState(isCreateVisible = false, isLoading = false))
    val menuState: LiveData<MenuState> = _menuState
    val events = SingleLiveEvent<Event>()
    val errors = SingleLiveEvent<Throwable>()

    init {
        load()
    }

    fun onAction(action: Action) {
        when (action) {
            Action.Remove -> request {
                repository.remove()
                _state.value = State(repository.organizations())
            }
            Action.Reset -> {
                _state.value = State(emptyList())
                stale = true
            }
        }
    }

    private fun load() = request { _state.value = State(repository.organizations()) }

    private fun request(block: suspend () -> Unit) {
        _menuState.value = _menuState.value!!.copy(isLoading = true)
        viewModelScope.launch {
            try {
                block()
            } catch (e: ServerException) {
                e.serverMessage?.let { events.value = Event.ShowMessage(it) } ?: run { errors.value = e }
            } catch (e: Exception) {
                errors.value = e
            } finally {
                _menuState.value = _menuState.value!!.copy(isLoading = false)
            }
        }
    }
}
