package com.priravik.driver.feature.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import currentorder.CurrentOrderRepository
import time.Clock

/**
 * The arrival notice of the current order's status line: on the way to the client of an accepted
 * order, the minutes until the arrival the driver gave ("You will be at the client in %d min", the
 * number format), from each status the server gives.
 */
class ArrivalNotificationViewModel(
    private val numberFormat: String,
    repository: CurrentOrderRepository,
    private val clock: Clock
) : ViewModel() {

    /** null: no notice */
    val notice: LiveData<String?> = MediatorLiveData<String?>().apply {
        addSource(repository.status) { reply ->
            val order = reply?.orderInfo
            val status = reply?.status
            val secondsLeft = (order?.arrivalTimeIsLong ?: 0) - clock.now() / 1000
            value = if (order != null && order.isAccepted && status != null && (status.isMissionStart || status.isMissionStartA)
                && order.arrivalTimeIsLong > 0 && secondsLeft > 0)
                String.format(numberFormat, (secondsLeft + 59) / 60)
            else
                null
        }
    }

    class Factory(private val repository: CurrentOrderRepository) {
        fun create(numberFormat: String) = ArrivalNotificationViewModel(numberFormat, repository, Clock.SYSTEM)
    }
}
