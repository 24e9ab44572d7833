package com.quararo.gas_stations.logic

import geo.GeoPoint

/** A gas station of the fuel card: its lowest price per litre, its hours, where it is. */
data class GasStation(
    val uid: String,
    val number: Int,
    val name: String,
    val address: String,
    val price: Double,
    val schedule: String,
    val location: GeoPoint,
)

/** A filter of the stations' map (a fuel, or open 24 hours) and whether it is picked. */
data class StationFilter(val id: String, val title: String, val isSelected: Boolean)

data class StationsData(val items: List<GasStation>)

/** The stations near the map's centre: found, none (with the filters), or the request failed. */
sealed class StationsState {
    data class Data(val stations: StationsData) : StationsState()
    object Empty : StationsState()
    object Error : StationsState()
}

/** The sum or the litres entered are not accepted. */
sealed class InputError {
    object Sum : InputError()
    object Liters : InputError()
}

/** What the driver is asked to confirm before a refuel starts. */
sealed class StartRefuelWarning {
    /** they are not at the station */
    object Primary : StartRefuelWarning()

    /** they are on an order */
    object Secondary : StartRefuelWarning()
}

/** The tip shown above a station's pumps. */
object RefuelingTip {
    sealed class Kind {
        object Primary : Kind()
        object Secondary : Kind()

        companion object {
            /** the tip of the key ("primary", "secondary"); null for another */
            fun from(key: String?): Kind? = when (key) {
                "primary" -> Primary
                "secondary" -> Secondary
                else -> null
            }
        }
    }
}
