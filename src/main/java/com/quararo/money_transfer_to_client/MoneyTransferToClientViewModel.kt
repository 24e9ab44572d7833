/*
 * Checks an order id and an amount text, then runs the transfer in viewModelScope and reports
 * through two state streams and two one-shot events. transfer is the only entry point. A failed
 * check sends an AmountException to error and leaves loading and confirmEnabled as they are, while
 * a server call turns both over for as long as it lasts.
 */
package com.quararo.money_transfer_to_client

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import core.AmountException
import core.ErrorCode
import kotlinx.coroutines.launch
import livedata.SingleLiveEvent
import moneytransfer.MoneyTransferRepository
import moneytransfer.transferAmount

/**
 * Money to the client of an order (MoneyTransferToClientActivity): the order and the amount are
 * checked (AmountException), then the server moves the money from the driver's balance; the
 * screen closes once it has, and shows the server's refusal otherwise.
 */
class MoneyTransferToClientViewModel(private val orderId: Long, private val repository: MoneyTransferRepository) : ViewModel() {

    class Factory(private val repository: MoneyTransferRepository) {
        fun create(orderId: Long) = MoneyTransferToClientViewModel(orderId, repository)
    }

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    private val _confirmEnabled = MutableLiveData(true)
    val confirmEnabled: LiveData<Boolean> = _confirmEnabled

    /**
     * Declared as LiveData but backed by a SingleLiveEvent, which transfer casts back to set
     * values. transferCompleted works the same way.
     */
    val error: LiveData<Throwable> = SingleLiveEvent()

    val transferCompleted: LiveData<Unit> = SingleLiveEvent()

    fun transfer(amount: String?) {
        // The order id is checked before the amount, so an order id of 0 with an unreadable amount
        // reports only ORDER_ID_FORMAT. A null result from transferAmount is reported as
        // SUM_FORMAT.
        val sum = transferAmount(amount)
        when {
            orderId <= 0 -> (error as SingleLiveEvent).value = AmountException(ErrorCode.ORDER_ID_FORMAT)
            sum == null -> (error as SingleLiveEvent).value = AmountException(ErrorCode.SUM_FORMAT)
            else -> viewModelScope.launch {
                _loading.value = true
                _confirmEnabled.value = false
                try {
                    repository.toClient(orderId, sum)
                    (transferCompleted as SingleLiveEvent).value = Unit
                } catch (e: Exception) {
                    (error as SingleLiveEvent).value = e
                } finally {
                    _loading.value = false
                    _confirmEnabled.value = true
                }
            }
        }
    }
}
