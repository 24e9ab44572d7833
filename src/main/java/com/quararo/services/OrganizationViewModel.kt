/*
 * Holds one organization's screen state. Nothing is loaded until the view sends Start, which runs
 * an empty request and so only the reload. Each action that changes something goes through
 * request, which makes the server call and then, unless told not to, fetches the organization
 * again and rebuilds the rows in show. The last loaded organization is kept for the confirm events
 * of transaction clicks, so clicks before the first load do nothing. Server refusals with a
 * message become Open events; other failures go to errors.
 */
package com.quararo.services

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import domain.DetailItem
import domain.Organization
import domain.Transaction
import errors.ServerException
import kotlinx.coroutines.launch
import livedata.SingleLiveEvent

/**
 * An organization's details (OrganizationFragment; its id is the argument "organizationId"): its
 * details, the driver's membership with its edits (pause the work, leave), and his transactions
 * there. Each change goes to the server and the organization is loaded again; the server's refusal
 * is shown as a message.
 */
class OrganizationViewModel(private val repository: OrganizationsRepository, private val organizationId: Long) : ViewModel() {

    /**
     * Creation fails if the navigation argument "organizationId" is absent.
     */
    class Factory(private val repository: OrganizationsRepository) {
        fun create(handle: SavedStateHandle) =
            OrganizationViewModel(repository, checkNotNull(handle.get<Long>("organizationId")) { "no organizationId" })
    }

    sealed class Action {
        object Start : Action()
        /** a payout of the balance asked for */
        object Add : Action()
        object Pause : Action()
        object Remove : Action()
        data class TransactionClicked(val transaction: Transaction) : Action()
        data class DetailClicked(val detail: DetailItem) : Action()
        /** the pending request withdrawn (confirmed) */
        data class DeleteOrganization(val target: Transaction) : Action()
        /** the running service stopped (confirmed) */
        data class RemoveOrganization(val target: Transaction) : Action()
    }

    sealed class State {
        object Loading : State()
        data class Content(val organization: Organization, val canAdd: Boolean, val items: List<ListItem>) : State()
    }

    sealed class Event {
        object Back : Event()
        data class Open(val message: String) : Event()
        data class DeleteConfirm(val target: Transaction, val organization: Organization) : Event()
        data class RemoveConfirm(val target: Transaction, val organization: Organization) : Event()
        data class Navigate(val item: DetailItem) : Event()
        data class CopyAccount(val accountNumber: String) : Event()
        data class ShowMap(val address: String) : Event()
        data class Share(val item: DetailItem) : Event()
        data class Call(val item: DetailItem) : Event()
    }

    private val _state = MutableLiveData<State>(State.Loading)
    val state: LiveData<State> = _state
    val events = SingleLiveEvent<Event>()
    val errors = SingleLiveEvent<Throwable>()

    private var organization: Organization? = null

    fun send(action: Action) {
        when (action) {
            Action.Start -> request { }
            // An empty reply from requestPayout sends no event, and any other text is shown with
            // Open; the organization is loaded again in both cases.
            Action.Add -> request { repository.requestPayout(organizationId).takeIf { it.isNotEmpty() }?.let { events.value = Event.Open(it) } }
            Action.Pause -> request { repository.pause(organizationId) }
            // Leaving closes the screen with Back, so nothing is loaded again.
            Action.Remove -> request(reload = false) {
                repository.leave(organizationId)
                events.value = Event.Back
            }
            is Action.TransactionClicked -> organization?.let {
                // Only pending transactions can be withdrawn and only active ones stopped; other
                // status codes send no event.
                when (action.transaction.status.code) {
                    OrganizationsRepository.PENDING -> events.value = Event.DeleteConfirm(action.transaction, it)
                    OrganizationsRepository.ACTIVE -> events.value = Event.RemoveConfirm(action.transaction, it)
                }
            }
            is Action.DetailClicked -> detail(action.detail)?.let { events.value = it }
            is Action.DeleteOrganization -> request { repository.deleteTransaction(organizationId, action.target.id) }
            is Action.RemoveOrganization -> request { repository.stopTransaction(organizationId, action.target.id) }
        }
    }

    /**
     * The checks run in order, so a detail that can be called is always a Call, even if it could
     * also navigate or open. Among openable details, an account is copied, one with a link is
     * navigated to, and any other is shared.
     */
    private fun detail(detail: DetailItem): Event? = when {
        detail.canCall -> Event.Call(detail)
        detail.canNavigate -> Event.ShowMap(detail.text)
        !detail.canOpen -> null
        detail.kind == "account" -> Event.CopyAccount(detail.text)
        detail.link.isNotEmpty() -> Event.Navigate(detail)
        else -> Event.Share(detail)
    }

    /** Runs the change, then (reload) loads the organization again. */
    private fun request(reload: Boolean = true, block: suspend () -> Unit) {
        // Nothing marks the state as loading here; the previous Content stays on screen until the
        // reload replaces it.
        viewModelScope.launch {
            try {
                block()
                if (reload)
                    show(repository.organization(organizationId))
            } catch (e: ServerException) {
                e.serverMessage?.let { events.value = Event.Open(it) } ?: run { errors.value = e }
            } catch (e: Exception) {
                errors.value = e
            }
        }
    }

    private fun show(details: OrganizationsRepository.Details) {
        val organization = details.organization
        this.organization = organization
        // A paused membership offers only Remove; an active one offers Pause and Remove.
        val options = if (organization.paused) listOf(ListItem.EditRow.Option.Remove)
        else listOf(ListItem.EditRow.Option.Pause, ListItem.EditRow.Option.Remove)
        val pending = details.transactions.any { it.status.code == OrganizationsRepository.PENDING }
        // A payout is offered only with a positive balance, no pause and no pending transaction;
        // for example, a balance of 100 with one pending transaction gives canAdd false. The rows
        // go in this order: details, the membership row, the section title, then the transactions.
        _state.value = State.Content(
            organization,
            canAdd = organization.balance.amount > 0 && !organization.paused && !pending,
            items = details.details.map { ListItem.LinkRow(it) } + ListItem.EditRow(organization, options) +
                ListItem.EmptyRow + details.transactions.map { ListItem.TransactionRow(it) },
        )
    }
}
