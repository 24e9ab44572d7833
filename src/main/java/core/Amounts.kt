package core

import com.priravik.driver.util.GoogleAnalyticsWrapper

/** Why a transfer's input was refused before it was sent (core.AmountException). */
enum class ErrorCode {
    /** no order to send the money for */
    ORDER_ID_FORMAT,
    /** no amount, or not a positive number */
    SUM_FORMAT
}

/** A transfer's input the screen refuses: its code tells which. */
class AmountException(private val code: ErrorCode) : Exception(code.name) {
    fun errorCode(): ErrorCode = code
}

/** An event's parameter: its name and value (AnalyticsEvents.of). */
class AnalyticsEvents private constructor(val key: String, val value: String) {
    companion object {
        fun of(key: String, value: Any): AnalyticsEvents = AnalyticsEvents(key, value.toString())
    }
}

/** The newer screens' events with a parameter, sent the old app's way (GoogleAnalyticsWrapper): the parameter is the event's label. */
class AnalyticsTracker {
    fun logEvent(event: String, key: String, value: String) {
        GoogleAnalyticsWrapper.trackEvent("UI", event, "$key=$value", null)
    }
}
