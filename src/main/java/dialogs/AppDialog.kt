package dialogs

import android.content.Context
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AlertDialog

/**
 * A dialog with a title, a message or a list of items, and up to two buttons: a tap on an item or
 * a button closes it and then runs its callback (an item's view has its index as its tag).
 */
class AppDialog private constructor() {

    private var builder: Builder? = null

    /** The dialog the builder describes (a DialogFragment's onCreateDialog shows it). */
    fun createDialog(): android.app.Dialog? = builder?.create()

    /** the dialog shown (Builder.show) */
    private var alert: AlertDialog? = null

    fun dismiss() {
        alert?.dismiss()
    }

    /** The positive button can't be pressed (while the input is not complete). */
    fun setPositiveDisabled(disabled: Boolean) {
        alert?.getButton(android.content.DialogInterface.BUTTON_POSITIVE)?.isEnabled = !disabled
    }

    companion object {
        /** the same as Builder (the organization's details call it so) */
        @JvmStatic
        fun AlertDialogBuilder(context: Context) = Builder(context)
    }

    class Builder(private val context: Context) {
        private var title: CharSequence? = null
        private var message: CharSequence? = null
        private var items: Array<String>? = null
        private var onItemClick: (View) -> Unit = {}
        private var positive: CharSequence? = null
        private var negative: CharSequence? = null
        private var onPositive: () -> Unit = {}

        fun title(title: Int) = apply { this.title = context.getString(title) }

        fun title(title: String) = apply { this.title = title }

        fun title(title: CharSequence?) = apply { this.title = title }

        fun message(message: Int) = apply { this.message = context.getString(message) }

        fun message(message: String) = apply { this.message = message }

        /** The items to pick one of; checkable shows them with radio buttons. */
        fun items(items: Array<String>, checkable: Boolean) = apply {
            this.items = items
            this.checkable = checkable
        }

        private var checkable = false

        fun onItemClick(listener: (View) -> Unit) = apply { onItemClick = listener }

        fun positiveButton(text: Int) = apply { positive = context.getString(text) }

        fun onPositiveClick(listener: () -> Unit) = apply { onPositive = listener }

        fun negativeButton(text: Int) = apply { negative = context.getString(text) }

        /** the same as positiveButton */
        fun positiveText(text: Int) = positiveButton(text)

        /** the same as onPositiveClick */
        fun onPositive(listener: () -> Unit) = onPositiveClick(listener)

        /** the same as negativeButton */
        fun negativeText(text: Int) = negativeButton(text)

        /** the same as title, message, positiveButton, onPositiveClick, negativeButton */
        fun setTitle(title: Int) = title(title)

        fun setMessage(message: Int) = message(message)

        /** the same as message */
        fun setMessage(message: String) = message(message)

        fun setPositiveButton(text: Int) = positiveButton(text)

        fun setOnPositiveClick(listener: () -> Unit) = onPositiveClick(listener)

        fun setNegativeButton(text: Int) = negativeButton(text)

        /** the analytics events of the dialog shown, its positive and its negative button */
        fun dialogId(event: String) = apply { dialogEvent = event }

        fun positiveId(event: String) = apply { positiveEvent = event }

        fun negativeId(event: String) = apply { negativeEvent = event }

        private var dialogEvent: String? = null
        private var positiveEvent: String? = null
        private var negativeEvent: String? = null

        private var view: View? = null
        private var cancelable = true

        /** the dialog's content */
        fun setView(view: View) = apply { this.view = view }

        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        /** the same as setView, setCancelable */
        fun view(view: View) = setView(view)

        fun cancelable(cancelable: Boolean) = setCancelable(cancelable)

        private var onNegative: () -> Unit = {}

        /** runs when the negative button is pressed */
        fun onNegative(listener: () -> Unit) = apply { onNegative = listener }

        /** the same as onNegative */
        fun onNegativeClick(listener: () -> Unit) = onNegative(listener)

        /** the same as show */
        fun showAlert(): AppDialog = show()

        /** The dialog described, made by createDialog. */
        fun build(): AppDialog = AppDialog().also { it.builder = this }

        /** Shows the items, if any, as a list whose click dismisses the dialog and calls onItemClick. */
        private fun setItemList(builder: AlertDialog.Builder, dialog: () -> AlertDialog?) {
            val list = items ?: return
            val layout = if (checkable) android.R.layout.simple_list_item_single_choice else android.R.layout.simple_list_item_1
            val view = ListView(context)
            view.adapter = object : ArrayAdapter<String>(context, layout, list) {
                override fun getView(position: Int, convertView: View?, parent: android.view.ViewGroup): View =
                    super.getView(position, convertView, parent).also { it.tag = position }
            }
            view.setOnItemClickListener { _, item, _, _ ->
                dialog()?.dismiss()
                onItemClick(item)
            }
            builder.setView(view)
        }

        internal fun create(): AlertDialog {
            val builder = AlertDialog.Builder(context).setCancelable(cancelable)
            title?.let { builder.setTitle(it) }
            message?.let { builder.setMessage(it) }
            view?.let { builder.setView(it) }
            positive?.let { builder.setPositiveButton(it) { _, _ -> onPositive() } }
            negative?.let { builder.setNegativeButton(it) { _, _ -> negativeEvent?.let { e -> tracking.Analytics().track(e) }; onNegative() } }
            var dialog: AlertDialog? = null
            setItemList(builder) { dialog }
            return builder.create().also { dialog = it }
        }

        /** Shows the dialog; the AppDialog dismisses it. */
        fun show(): AppDialog {
            val builder = AlertDialog.Builder(context).setTitle(title).setCancelable(cancelable)
            if (message != null) builder.setMessage(message)
            view?.let { builder.setView(it) }
            val analytics = tracking.Analytics()
            dialogEvent?.let { analytics.track(it) }
            positive?.let { builder.setPositiveButton(it) { _, _ -> positiveEvent?.let { e -> analytics.track(e) }; onPositive() } }
            negative?.let { builder.setNegativeButton(it) { _, _ -> negativeEvent?.let { e -> analytics.track(e) }; onNegative() } }
            var dialog: AlertDialog? = null
            setItemList(builder) { dialog }
            dialog = builder.show()
            return AppDialog().also { it.alert = dialog }
        }
    }
}
