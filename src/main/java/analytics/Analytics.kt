package analytics

import tracking.Analytics as Tracker

/** The login screens' analytics: the events of the phone and code inputs. */
class Analytics(private val tracker: Tracker) {

    /** the driver started typing the phone number */
    fun trackPhoneInputStarted() {
        tracker.track("cPhoneInput")
    }

    /** an input's first change, under its event name */
    fun trackInput(event: String) {
        tracker.track(event)
    }
}
