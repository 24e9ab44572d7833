package dialog

import analytics.EventParams
import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.priravik.driver.util.GoogleAnalyticsWrapper

/** A message dialog with an OK button; shown, it reports its event (name and params) to analytics. */
class AlertDialogBuilder private constructor() {

    class Builder(private val context: Context) {
        private var title: CharSequence? = null
        private var message: CharSequence? = null
        private var event: String? = null
        private var params: EventParams? = null

        fun setTitle(@StringRes title: Int) = apply { this.title = context.getString(title) }

        fun setTitle(title: CharSequence?) = apply { this.title = title }

        fun setMessage(message: CharSequence?) = apply { this.message = message }

        fun setEvent(event: String, params: EventParams?) = apply {
            this.event = event
            this.params = params
        }

        fun show(controller: DialogController) {
            val dialog = AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create()
            controller.show(dialog)
            event?.let { GoogleAnalyticsWrapper.trackEvent("UI", it, params?.values?.values?.joinToString(), null) }
        }
    }
}
