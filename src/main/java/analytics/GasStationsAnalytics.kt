/*
 * Reports gas station screen events to tracking.Analytics under fixed names.
 */
package analytics

import tracking.Analytics as Tracker

/** The gas stations' analytics. */
class GasStationsAnalytics(private val tracker: Tracker) {
    fun onScreenOpened() = tracker.track("pGasStations")

    fun onMapMoved() = tracker.track("cGasStationsMap")

    /**
     * The uid is not included in the event.
     */
    fun onStationOpened(uid: String) = tracker.track("cGasStation")
}
