package com.quararo.address_search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priravik.remote.dto.WaypointResponse
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.launch

/**
 * The address search of a point of the driver's order: the point as the route has it, then the
 * address picked put in its place. An order that is no longer the driver's closes the screen when
 * closeWhenInactive, else it is an error.
 */
class AddressSearchViewModel(private val repository: OrderRouteRepository, private val closeWhenInactive: Boolean) : ViewModel() {

    private val mutableProgress = MutableLiveData(false)
    private val mutableError = MutableLiveData<Throwable>()
    private val mutableWaypoint = MutableLiveData<WaypointResponse?>()
    private val mutableCanceled = MutableLiveData<Unit>()
    private val mutableFinished = MutableLiveData<Unit>()

    val progress: LiveData<Boolean> = mutableProgress
    val error: LiveData<Throwable> = mutableError
    val waypoint: LiveData<WaypointResponse?> = mutableWaypoint
    val canceled: LiveData<Unit> = mutableCanceled
    val finished: LiveData<Unit> = mutableFinished

    /** the order's point number (none past the route's end) */
    fun loadOrder(orderId: Long, number: Int) = request {
        mutableWaypoint.value = repository.route(orderId).getOrNull(number)
    }

    fun updateWaypoint(orderId: Long, number: Int, waypoint: WaypointResponse) = request {
        repository.replace(orderId, number, waypoint)
        mutableFinished.value = Unit
    }

    private fun request(block: suspend () -> Unit) {
        mutableProgress.value = true
        viewModelScope.launch {
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: OrderRouteRepository.OrderInactiveException) {
                if (closeWhenInactive) {
                    mutableCanceled.value = Unit
                    mutableFinished.value = Unit
                } else {
                    mutableError.value = e
                }
            } catch (e: Exception) {
                mutableError.value = e
            } finally {
                mutableProgress.value = false
            }
        }
    }

    class Factory(private val repository: OrderRouteRepository) {
        fun create(closeWhenInactive: Boolean) = AddressSearchViewModel(repository, closeWhenInactive)
    }
}
