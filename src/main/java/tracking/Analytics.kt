package tracking

import com.priravik.driver.util.GoogleAnalyticsWrapper

/** The newer screens' events (e.g. "bReady"), sent the old app's way: through GoogleAnalyticsWrapper. */
class Analytics {

    fun track(event: String) {
        GoogleAnalyticsWrapper.trackEvent("UI", event, null, null)
    }

    /** the same as track */
    fun logEvent(event: String) = track(event)

    /** an event object of the app (events.OrderEvents, ...), under its name */
    fun track(event: Any) = track(event.javaClass.simpleName)

    /** an event with its values (the accept button's bOrderRequesOk) */
    fun logEvent(event: String, params: params.Params) {
        GoogleAnalyticsWrapper.trackEvent("UI", event, params.values.values.joinToString(), null)
    }

    /** an event with its values (their values joined as the event's label) */
    fun logEventWithParams(event: String, params: EventParams) {
        GoogleAnalyticsWrapper.trackEvent("UI", event, params.values.values.joinToString(), null)
    }
}
