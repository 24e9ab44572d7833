package com.quararo.login.callsign

import tracking.Analytics

/** The callsign login screen's events, sent as the newer screens send theirs (tracking.Analytics). */
class LoginAnalytics(private val tracker: Analytics) {

    fun reportHelpClick() {
        tracker.track("bLoginHelp")
    }

    fun reportTermsLinkClick() {
        tracker.track("bLoginTerms")
    }

    fun reportNfcAvailable(available: Boolean) {
        tracker.track(if (available) "nfcAvailable" else "nfcUnavailable")
    }
}
