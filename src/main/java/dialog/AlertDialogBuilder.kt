/*
 * Collects a dialog's texts, its OK action and analytics event names, then builds an AlertDialog.
 * The OK button is always added: its click reports okEvent and then runs positiveAction. A
 * negative button appears only if negativeText is set. Once shown, the dialog reports its own
 * event. show(controller) builds the same dialog but passes it to a DialogController, which
 * dismisses it when the screen is destroyed.
 */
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

        /**
         * The resource is resolved when this is called, and a later setTitle of either kind
         * replaces it.
         */
        fun setTitle(@StringRes title: Int) = apply { this.title = context.getString(title) }

        fun setTitle(title: CharSequence?) = apply { this.title = title }

        fun setMessage(message: CharSequence?) = apply { this.message = message }

        /**
         * Params only add a label to the event; with null params the event is sent with no label.
         */
        fun setEvent(event: String, params: EventParams?) = apply {
            this.event = event
            this.params = params
        }

        fun setMessage(@StringRes message: Int) = apply { this.message = context.getString(message) }

        /** a confirmation: its positive button runs the action */
        fun setPositiveAction(action: () -> Unit) = apply { positiveAction = action }

        fun setNegativeText(@StringRes text: Int) = apply { negativeText = context.getString(text) }

        fun setEvent(event: String) = setEvent(event, null)

        /** the events of the positive and the negative button */
        fun setOkEvent(event: String) = apply { okEvent = event }

        fun setNoEvent(event: String) = apply { noEvent = event }

        /**
         * These are declared below the setters that use them, which is fine: initializers run at
         * construction, before any setter can be called.
         */
        private var positiveAction: (() -> Unit)? = null
        private var negativeText: CharSequence? = null
        private var okEvent: String? = null
        private var noEvent: String? = null

        /** Shows the dialog (its OK runs the positive action), and reports its event. */
        fun show() {
            // The OK button is added even with no positiveAction, in which case its click only
            // closes the dialog.
            val builder = AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    okEvent?.let { GoogleAnalyticsWrapper.trackEvent("UI", it, null, null) }
                    positiveAction?.invoke()
                }
            // setNoEvent alone adds no button; the negative button needs negativeText.
            negativeText?.let { builder.setNegativeButton(it) { _, _ -> noEvent?.let { e -> GoogleAnalyticsWrapper.trackEvent("UI", e, null, null) } } }
            builder.show()
            // The label is the values of params.values joined with ", ". For example, values "x"
            // and "7" give the label "x, 7".
            event?.let { GoogleAnalyticsWrapper.trackEvent("UI", it, params?.values?.values?.joinToString(), null) }
        }

        fun show(controller: DialogController) {
            val builder = AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    okEvent?.let { GoogleAnalyticsWrapper.trackEvent("UI", it, null, null) }
                    positiveAction?.invoke()
                }
            negativeText?.let { builder.setNegativeButton(it) { _, _ -> noEvent?.let { e -> GoogleAnalyticsWrapper.trackEvent("UI", e, null, null) } } }
            // create() rather than show(), because the controller must register the dialog's
            // dismiss listener before showing it.
            val dialog = builder.create()
            controller.show(dialog)
            // Reported right after the controller shows the dialog, the same as in show().
            event?.let { GoogleAnalyticsWrapper.trackEvent("UI", it, params?.values?.values?.joinToString(), null) }
        }
    }
}
