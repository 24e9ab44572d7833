package com.quararo.edit_route

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priravik.driver.app.ApplicationContext
import com.priravik.remote.dto.WaypointResponse
import com.quararo.address_search.OrderRouteRepository
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.launch
import livedata.SingleLiveEvent

/**
 * The route of the driver's current order being edited: its points (the start stays first: it is
 * neither removed nor moved), a point added, replaced, removed or moved, then saved on the server.
 * With canCompleteOrder the driver goes on to complete the order once the route is saved (also
 * unchanged). An order that is no longer the driver's closes the screen.
 */
class EditRouteViewModel(
    private val repository: EditRouteRepository,
    private val orderId: Long?,
    private val canCompleteOrder: Boolean,
) : ViewModel() {

    private val waypointList = MutableLiveData<List<WaypointResponse>>()
    private val errorList = SingleLiveEvent<Throwable>()
    private val progress = MutableLiveData(false)
    private val errorMessage = SingleLiveEvent<Unit>()
    private val unsavedChanges = SingleLiveEvent<Unit>()
    private val openNextScreen = SingleLiveEvent<Unit>()
    private val finish = SingleLiveEvent<Unit>()
    private val description = MutableLiveData(canCompleteOrder)
    private val changed = SingleLiveEvent<Int>()
    private val saveable = MutableLiveData(false)

    /** the route's keys as the server has it */
    private var saved: List<String?>? = null
    private var lastId = 0

    fun waypoints(): LiveData<List<WaypointResponse>> = waypointList
    fun errors(): LiveData<Throwable> = errorList
    fun progressVisibility(): LiveData<Boolean> = progress
    /** a point picked can't go on the route (it has no route key: a city, a street without its house) */
    fun errorMessageEvent(): LiveData<Unit> = errorMessage
    fun unsavedChangesEvent(): LiveData<Unit> = unsavedChanges
    fun openNextScreenEvent(): LiveData<Unit> = openNextScreen
    fun finishEvent(): LiveData<Unit> = finish
    fun descriptionVisibility(): LiveData<Boolean> = description
    /** a row whose mark changed while its item stayed (the former last point when one is added, the new last when it is removed) */
    fun changedPosition(): LiveData<Int> = changed
    fun saveEnabled(): LiveData<Boolean> = saveable

    init {
        request {
            val points = repository.route(orderId ?: throw OrderRouteRepository.OrderInactiveException())
            saved = points.map { it.key }
            publish(points.map { it.copy(id = ++lastId) })
        }
    }

    /** The point at the position replaced by the waypoint (it keeps the point's row); -1 or past the end: added at the end. */
    fun setWaypoint(waypoint: WaypointResponse, atPosition: Int) {
        val points = waypointList.value ?: return
        if (waypoint.key == null) {
            errorMessage.value = Unit
            return
        }
        if (atPosition in points.indices) {
            publish(points.toMutableList().apply { set(atPosition, waypoint.copy(id = points[atPosition].id)) })
        } else {
            publish(points + waypoint.copy(id = ++lastId))
            if (points.isNotEmpty())
                changed.value = points.size - 1
        }
    }

    /** Removes the point at the position (keyId); the start is not removed. */
    fun removeWaypoint(keyId: Int) {
        val points = waypointList.value ?: return
        if (keyId !in 1 until points.size)
            return
        publish(points.toMutableList().apply { removeAt(keyId) })
        if (keyId == points.size - 1)
            changed.value = keyId - 1
    }

    /** Moves the point (a row being dragged) to the position; false when it can't go there (the start's place). */
    fun moveWaypoint(waypoint: WaypointResponse, toPosition: Int): Boolean {
        val points = waypointList.value ?: return false
        val from = points.indexOfFirst { it.id == waypoint.id }
        if (from < 1 || toPosition !in 1 until points.size)
            return false
        if (from != toPosition)
            publish(points.toMutableList().apply { add(toPosition, removeAt(from)) })
        return true
    }

    /** Back: asks about unsaved changes, else the screen closes. */
    fun onBackPressed() {
        if (isChanged())
            unsavedChanges.value = Unit
        else
            finish.value = Unit
    }

    /** Saves a changed route; then the order's completion follows where allowed, and the screen closes. */
    fun save() {
        val points = waypointList.value ?: return
        if (progress.value == true)
            return
        if (!isChanged())
            return done()
        request {
            repository.save(orderId!!, points)
            saved = points.map { it.key }
            done()
        }
    }

    private fun done() {
        if (canCompleteOrder)
            openNextScreen.value = Unit
        finish.value = Unit
    }

    private fun isChanged() = saved != null && waypointList.value?.map { it.key } != saved

    private fun publish(points: List<WaypointResponse>) {
        waypointList.value = points
        saveable.value = isChanged() || canCompleteOrder
    }

    private fun request(block: suspend () -> Unit) {
        progress.value = true
        viewModelScope.launch {
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: OrderRouteRepository.OrderInactiveException) {
                finish.value = Unit
            } catch (e: Exception) {
                errorList.value = e
            } finally {
                progress.value = false
            }
        }
    }

    class Factory(private val repository: EditRouteRepository) {
        /** for the driver's current order (as the driver service keeps it) */
        fun create(canCompleteOrder: Boolean) =
            EditRouteViewModel(repository, ApplicationContext.currentOrderId?.toLongOrNull()?.takeIf { it > 0 }, canCompleteOrder)
    }
}
