package analytics

import com.quararo.zones_groups.GroupType
import tracking.Analytics as Tracker

/** The sort screen's events (SortZonesActivity). */
class SortZonesAnalytics(private val tracker: Tracker) {

    /** a row's drag started from the position */
    fun trackDragStarted(type: GroupType, position: Int) {
        tracker.track(if (type == GroupType.ZONES) "cPositionZone" else "cPositionOrder")
    }
}
