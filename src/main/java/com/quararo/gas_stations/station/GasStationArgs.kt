/*
 * Reads the station screen's arguments and builds its action to the refuel screen. That action's
 * keys, stationName, refuelId and parking, are the ones GasRefuelViewModel reads.
 */
package com.quararo.gas_stations.station

import android.os.Bundle
import androidx.navigation.NavDirections
import com.priravik.driver.R

/** The station screen's arguments (gas_stations_graph's gasStationFragment). */
data class GasStationFragmentArgs(val stationId: String, val title: String, val refuelingTipKey: String) {
    companion object {
        /**
         * A missing stationId or title becomes empty text. A missing tip key becomes "primary",
         * which RefuelingTip.Kind.from maps to Primary.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle) = GasStationFragmentArgs(
            bundle.getString("stationId").orEmpty(), bundle.getString("title").orEmpty(),
            bundle.getString("refuelingTipKey") ?: "primary"
        )
    }
}

object GasStationFragmentDirections {

    /** to the refuel just started (gas_stations_graph's gasRefuelFragment) */
    fun actionToRefueling(stationName: String, refuelId: String, parking: Boolean): NavDirections = object : NavDirections {
        override val actionId = R.id.action_to_refueling
        override val arguments = Bundle().apply {
            putString("stationName", stationName)
            putString("refuelId", refuelId)
            putBoolean("parking", parking)
        }
    }
}
