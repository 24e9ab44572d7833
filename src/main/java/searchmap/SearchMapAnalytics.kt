package searchmap

import tracking.Analytics

/** The map search's analytics. */
class SearchMapAnalytics(private val tracker: Analytics) {
    fun trackOpened() {
        tracker.track("pSearchMap")
    }
}
