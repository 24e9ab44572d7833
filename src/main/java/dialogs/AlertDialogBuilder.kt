package dialogs

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.priravik.driver.util.GoogleAnalyticsWrapper
import params.Params

/**
 * A dialog shown by Builder.show(): a title, a message or a view, and up to two buttons whose
 * clicks close it and then run their callbacks. A tracking event set by addTracking is sent when
 * it shows (category "UI", the event as action, its params as label).
 */
class AlertDialogBuilder private constructor(private val dialog: AlertDialog) {

    fun dismiss() {
        dialog.dismiss()
    }

    val isShowing: Boolean
        get() = dialog.isShowing

    class Builder(private val context: Context) {
        private var title: CharSequence? = null
        private var message: CharSequence? = null
        private var view: View? = null
        private var cancelable = true
        private var positiveText: CharSequence? = null
        private var negativeText: CharSequence? = null
        private var onPositive: (() -> Unit)? = null
        private var onNegative: (() -> Unit)? = null
        private var onDismiss: (() -> Unit)? = null
        private var event: String? = null
        private var params: Params? = null

        fun setTitle(title: Int) = apply { this.title = context.getString(title) }

        fun setTitleText(title: CharSequence?) = apply { this.title = title }

        fun setMessage(message: CharSequence?) = apply { this.message = message }

        fun setView(view: View?) = apply { this.view = view }

        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        fun setPositiveText(text: Int) = apply { positiveText = context.getString(text) }

        fun setNegativeText(text: Int) = apply { negativeText = context.getString(text) }

        fun setOnPositiveClick(callback: () -> Unit) = apply { onPositive = callback }

        fun setOnNegativeClick(callback: () -> Unit) = apply { onNegative = callback }

        fun setOnDismiss(callback: () -> Unit) = apply { onDismiss = callback }

        /** the same as setNegativeText / setOnNegativeClick, as the chat's name dialog calls them */
        fun setNegativeButton(text: Int) = setNegativeText(text)

        fun setOnNegative(callback: () -> Unit) = setOnNegativeClick(callback)

        fun addTracking(event: String, params: Params?) = apply {
            this.event = event
            this.params = params
        }

        /** Shows the dialog; a dialog with a message and no button texts gets an OK button. */
        fun show(): AlertDialogBuilder {
            val builder = AlertDialog.Builder(context)
                .setTitle(title)
                .setCancelable(cancelable)
            if (message != null)
                builder.setMessage(message)
            if (view != null)
                builder.setView(view)
            val positive = positiveText ?: if (negativeText == null && view == null) context.getString(android.R.string.ok) else null
            if (positive != null)
                builder.setPositiveButton(positive) { _, _ -> onPositive?.invoke() }
            if (negativeText != null)
                builder.setNegativeButton(negativeText) { _, _ -> onNegative?.invoke() }
            builder.setOnDismissListener { onDismiss?.invoke() }
            val dialog = builder.show()
            event?.let { GoogleAnalyticsWrapper.trackEvent("UI", it, params?.toString(), null) }
            return AlertDialogBuilder(dialog)
        }
    }
}
