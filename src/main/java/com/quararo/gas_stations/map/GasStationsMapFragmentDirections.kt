/*
 * Builds the map's action to a station. Its keys stationId, title, latitude and longitude are the
 * ones GasStationViewModel reads from its SavedStateHandle.
 */
package com.quararo.gas_stations.map

import android.os.Bundle
import androidx.navigation.NavDirections
import com.priravik.driver.R

object GasStationsMapFragmentDirections {

    /** to the station's pumps (gas_stations_graph's gasStationFragment) */
    fun actionToStationDetails(stationId: String, title: String, number: String, latitude: Float, longitude: Float): NavDirections =
        object : NavDirections {
            override val actionId = R.id.action_to_station_details
            override val arguments = Bundle().apply {
                putString("stationId", stationId)
                putString("title", title)
                putString("number", number)
                // The coordinates travel as Float and are read back as Float for the distance
                // check before a refuel.
                putFloat("latitude", latitude)
                putFloat("longitude", longitude)
            }
        }
}
