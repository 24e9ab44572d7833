package com.priravik.driver.feature.order.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import commands.OrderDetailCommand
import kotlinx.coroutines.launch
import livedata.SingleLiveEvent

/** The order of the detail screen (argument "orderId"), loaded from the server and refreshed on demand. */
class OrderDetailViewModel(
    handle: SavedStateHandle,
    private val repository: OrderDetailRepository
) : ViewModel() {

    class Factory(private val repository: OrderDetailRepository) {
        fun create(handle: SavedStateHandle) = OrderDetailViewModel(handle, repository)
    }

    private val orderId: Long = handle.get<Long>(OrderDetailActivity.EXTRA_ORDER_ID) ?: 0L

    private val orderData = MutableLiveData<Order>()
    val order: LiveData<Order> = orderData

    /** true while the order is being loaded */
    val progress = MutableLiveData(false)

    /** a failed load: the error's text */
    val errors = SingleLiveEvent<String>()

    val events = SingleLiveEvent<OrderDetailCommand>()

    init {
        refreshOrder()
    }

    fun refreshOrder() {
        viewModelScope.launch {
            progress.value = true
            try {
                orderData.value = repository.order(orderId)
            } catch (e: Exception) {
                errors.value = e.message ?: e.toString()
            } finally {
                progress.value = false
            }
        }
    }

    /** The price was tapped: the stand-in server takes no price offers, so the order is shown afresh. */
    fun onNewPriceClicked() {
        refreshOrder()
    }

    /** the order was taken: the server's message */
    val requested = SingleLiveEvent<String>()

    /** The take button: the order is asked for; it is taken when the server then gives it as the driver's. */
    fun onTakeClicked() {
        viewModelScope.launch {
            progress.value = true
            try {
                val answer = repository.request(orderId)
                // an order taken by another driver is no longer shown to this one
                val order = try {
                    repository.order(orderId)
                } catch (e: com.priravik.network.client.HttpException) {
                    null
                }
                order?.let { orderData.value = it }
                if (order != null && status.OrderStatus.from(order.status) == status.OrderStatus.ASSIGNED)
                    requested.value = answer
                else
                    errors.value = answer
            } catch (e: Exception) {
                errors.value = e.message ?: e.toString()
            } finally {
                progress.value = false
            }
        }
    }

    /** The review button: the review screen of this order opens. */
    fun onReviewClicked() {
        events.value = OrderDetailCommand.OpenReview(orderId)
    }
}
