package com.quararo.navigator

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priravik.remote.dto.Navigator
import com.priravik.remote.dto.order.Address
import geo.GeoPoint
import kotlinx.coroutines.launch
import livedata.SingleLiveEvent

/**
 * The points of the order (argument "orderId") that have a position; a point picked opens in the
 * navigator kept, else the navigator picker is shown for it.
 */
class PickAddressViewModel(private val repository: NavigatorsRepository, handle: SavedStateHandle) : ViewModel() {

    private val orderId = checkNotNull(handle.get<Any>("orderId")) { "no orderId" }.toString()

    private val addressList = MutableLiveData<List<Address>>()
    val addresses: LiveData<List<Address>> get() = addressList
    val showNavigatorPicker = SingleLiveEvent<GeoPoint>()
    val close = SingleLiveEvent<Unit>()
    val errors = SingleLiveEvent<Throwable>()
    val navigatorEvent = SingleLiveEvent<Pair<Navigator, GeoPoint>>()

    init {
        viewModelScope.launch {
            try {
                addressList.value = repository.addresses(orderId).filter { it.hasLocation }
            } catch (e: Exception) {
                errors.value = e
                close.value = Unit
            }
        }
    }

    fun selectAddress(address: Address) {
        val point = GeoPoint(address.latitude!!, address.longitude!!)
        viewModelScope.launch {
            val saved = try {
                repository.savedNavigator()
            } catch (e: Exception) {
                errors.value = e
                return@launch
            }
            if (saved != null) navigatorEvent.value = saved to point else selectNavigator(point)
        }
    }

    /** the navigator picker for the point (also when the navigator kept is not installed) */
    fun selectNavigator(location: GeoPoint) {
        showNavigatorPicker.value = location
        close.value = Unit
    }

    class Factory(private val repository: NavigatorsRepository) {
        fun create(handle: SavedStateHandle) = PickAddressViewModel(repository, handle)
    }
}
