package com.quararo.auto_assign_filters.advertising

import androidx.lifecycle.ViewModel
import livedata.SingleLiveEvent

/** The auto-assign filters promo (AdvertisingActivity): its primary button opens the filters, the other closes it. */
class AdvertisingViewModel : ViewModel() {

    val openFiltersEvent = SingleLiveEvent<Unit>()
    val closeEvent = SingleLiveEvent<Unit>()

    fun primaryAction() {
        openFiltersEvent.setValue(Unit)
    }

    fun secondaryAction() {
        closeEvent.setValue(Unit)
    }
}
