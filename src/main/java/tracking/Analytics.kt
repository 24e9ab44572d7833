package tracking

import com.priravik.driver.util.GoogleAnalyticsWrapper

/** The newer screens' events (e.g. "bReady"), sent the old app's way: through GoogleAnalyticsWrapper. */
class Analytics {

    fun track(event: String) {
        GoogleAnalyticsWrapper.trackEvent("UI", event, null, null)
    }
}
