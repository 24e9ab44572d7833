package analytics

import tracking.Analytics as Tracker

/** A newer screen's analytics: its opening and its events, sent the old app's way (tracking.Analytics). */
class AnalyticsTracker(private val tracker: Tracker) {

    fun trackOpen() {
        tracker.track("open")
    }

    fun logEvent(event: String) {
        tracker.track(event)
    }
}
