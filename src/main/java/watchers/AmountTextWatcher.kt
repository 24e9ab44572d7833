package watchers

import android.text.Editable
import android.text.TextWatcher
import core.AnalyticsEvents
import core.AnalyticsTracker

/** Reports the event (with its parameter) once, when the driver first types into the amount. */
class AmountTextWatcher(private val event: String, private val params: AnalyticsEvents, private val analytics: AnalyticsTracker) : TextWatcher {

    private var reported = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (!reported && count > 0) {
            reported = true
            analytics.logEvent(event, params.key, params.value)
        }
    }

    override fun afterTextChanged(s: Editable?) = Unit
}
