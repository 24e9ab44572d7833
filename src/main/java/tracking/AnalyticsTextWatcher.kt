package tracking

import android.text.Editable
import android.text.TextWatcher

/** Reports the first change of an input to analytics, under the event's name (e.g. "cAuthCode"). */
class AnalyticsTextWatcher(private val event: String, private val analytics: analytics.Analytics) : TextWatcher {

    private var reported = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (!reported && !s.isNullOrEmpty()) {
            reported = true
            analytics.trackInput(event)
        }
    }
}
