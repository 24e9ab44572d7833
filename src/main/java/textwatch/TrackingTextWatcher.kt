package textwatch

import android.text.Editable
import android.text.TextWatcher
import tracking.Analytics

/** Tracks the event once, when the driver first changes the field's text. */
class TrackingTextWatcher(private val event: String, private val analytics: Analytics) : TextWatcher {

    private var tracked = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (!tracked) {
            tracked = true
            analytics.track(event)
        }
    }
}
