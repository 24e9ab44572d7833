/*
 * Loads the sender organizations once at creation. It then keeps the callsign, amount and chosen
 * organization as the screen reports them. On confirm it checks all three before asking the
 * repository to move the money. Every server call goes through request, which raises isLoading
 * around it and turns any exception into a ShowError message. A transfer that returns emits
 * FinishMsg.
 */
package com.priravik.screen.money_transfer_to_driver

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import livedata.SingleLiveEvent
import moneytransfer.MoneyTransferRepository
import moneytransfer.transferAmount
import organizations.OrganizationItem
import validation.ErrorCode
import validation.ValidationException

/**
 * Money to another driver (MoneyTransferToDriverActivity): the organizations the driver may send
 * from (TransferOrganizations), the callsign, the amount and the organization checked
 * (ValidationException), then the server moves the money; the screen closes once it has.
 */
class MoneyTransferToDriverViewModel(private val repository: MoneyTransferRepository) : ViewModel() {

    data class State(val isLoading: Boolean = false, val organizations: List<OrganizationItem> = emptyList())

    sealed class Action {
        data class LoginChanged(val text: String) : Action()
        data class AmountChanged(val text: String) : Action()
        data class OrganizationSelected(val organization: OrganizationItem?) : Action()
        object ConfirmClicked : Action()
    }

    sealed class Msg {
        data class ShowError(val error: Throwable) : Msg()
        object FinishMsg : Msg()
    }

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state

    /**
     * This is created as a SingleLiveEvent. The casts that post to it rely on that.
     */
    val messages: LiveData<Msg> = SingleLiveEvent()

    private var login = ""
    private var amount = ""
    private var organization: OrganizationItem? = null

    init {
        // If loading fails, the list stays empty and the error is shown.
        request {
            _state.value = _state.value.copy(organizations = repository.organizations().map { OrganizationItem(it.id, it.name, it.balance) })
        }
    }

    private fun request(block: suspend () -> Unit) {
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true)
            try {
                block()
            } catch (e: Exception) {
                (messages as SingleLiveEvent).value = Msg.ShowError(e)
            } finally {
                // This runs in finally, so loading ends on both success and failure.
                _state.value = _state.value.copy(isLoading = false)
            }
        }
    }

    fun send(action: Action) {
        when (action) {
            is Action.LoginChanged -> login = action.text.trim()
            is Action.AmountChanged -> amount = action.text
            is Action.OrganizationSelected -> organization = action.organization
            Action.ConfirmClicked -> confirm()
        }
    }

    private fun confirm() {
        val from = organization
        val sum = transferAmount(amount)
        val error = when {
            // The checks run in order: empty callsign, then an amount transferAmount cannot parse
            // (null), then no organization. For example, an empty callsign with a bad amount
            // reports only LOGIN_FORMAT.
            login.isEmpty() -> ErrorCode.LOGIN_FORMAT
            sum == null -> ErrorCode.SUM_FORMAT
            from == null -> ErrorCode.SERVICE_FORMAT
            else -> null
        }
        // The extra null checks let from and sum be used as non-null below.
        if (error != null || from == null || sum == null) {
            (messages as SingleLiveEvent).value = Msg.ShowError(ValidationException(error ?: ErrorCode.SERVICE_FORMAT))
            return
        }
        request {
            // FinishMsg follows only after toDriver returns. If toDriver throws, ShowError is
            // shown and the screen stays open.
            repository.toDriver(login, sum, from.id)
            (messages as SingleLiveEvent).value = Msg.FinishMsg
        }
    }
}
