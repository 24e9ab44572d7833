package com.quararo.gas_stations.map

import com.quararo.gas_stations.logic.StationFilter

/** A chip of the map's filter row: the filters' button (its badge: some filter is picked), or one filter. */
sealed class FilterItem {
    abstract val filter: StationFilter

    data class Settings(override val filter: StationFilter) : FilterItem()

    data class Option(override val filter: StationFilter) : FilterItem()
}
