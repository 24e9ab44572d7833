package com.quararo.gas_stations.map

import analytics.GasStationsAnalytics
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.quararo.gas_stations.logic.GasStationsRepository
import com.quararo.gas_stations.logic.StationFilter
import com.quararo.gas_stations.logic.StationsData
import com.quararo.gas_stations.logic.StationsState
import common.launchSafely
import geo.GeoPoint
import kotlinx.coroutines.Job
import mapcore.BaseMapViewModel

/**
 * The stations near a point of the map (the driver's, or the map's centre when it stops), with the
 * filters picked; a new load drops the one still running.
 */
class GasStationsMapViewModel(
    private val repository: GasStationsRepository,
    private val analytics: GasStationsAnalytics,
) : BaseMapViewModel() {

    private val mutableFilters = MutableLiveData<List<FilterItem>>()
    private val mutableState = MutableLiveData<StationsState>()
    private val mutableMessages = MutableLiveData<String>()
    private val mutableErrors = MutableLiveData<Throwable>()
    private val picked = LinkedHashSet<String>()
    private var point: GeoPoint? = null
    private var load: Job? = null

    val filters: LiveData<List<FilterItem>> = mutableFilters
    val stationsState: LiveData<StationsState> = mutableState
    val messages: LiveData<String> = mutableMessages
    val errors: LiveData<Throwable> = mutableErrors

    /** Loads the stations near the point; fromCamera: the driver moved the map there. */
    fun loadStations(point: GeoPoint, fromCamera: Boolean = false) {
        this.point = point
        if (fromCamera) analytics.onMapMoved()
        load?.cancel()
        load = viewModelScope.launchSafely({ mutableState.value = StationsState.Error }) {
            val (filters, stations) = repository.stations(point, picked)
            mutableFilters.value = filterItems(filters)
            mutableState.value = if (stations.isEmpty()) StationsState.Empty else StationsState.Data(StationsData(stations))
        }
    }

    private fun filterItems(filters: List<StationFilter>): List<FilterItem> =
        listOf(FilterItem.Settings(StationFilter(SETTINGS, "", filters.any { it.isSelected }))) + filters.map { FilterItem.Option(it) }

    /** Picks the filter or drops it, and loads again. */
    fun toggleFilter(id: String) {
        if (!picked.remove(id)) picked.add(id)
        retry()
    }

    fun retry() {
        point?.let { loadStations(it) }
    }

    fun onStationClicked(uid: String) {
        analytics.onStationOpened(uid)
    }

    /** the station picked on the map or in the list (the map screen keeps it) */
    fun selectStation(uid: String) {
    }

    companion object {
        const val SETTINGS = "settings"
    }
}
