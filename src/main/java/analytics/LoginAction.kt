package analytics

import tracking.Analytics as Tracker

/** Reports that the driver has logged in (the phone login's last step). */
class LoginAction(private val tracker: Tracker) {

    fun track() {
        tracker.track("login")
    }
}
