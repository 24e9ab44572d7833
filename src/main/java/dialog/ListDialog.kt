package dialog

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/** A question with a positive and a negative button; only the positive one runs its listener. */
class ListDialog private constructor() {

    class Builder(private val context: Context) {
        private var title: Int = 0
        private var message: Int = 0
        private var positive: Int = android.R.string.ok
        private var negative: Int = 0
        private var onPositive: () -> Unit = {}

        fun setTitle(@StringRes title: Int) = apply { this.title = title }

        fun setMessage(@StringRes message: Int) = apply { this.message = message }

        fun setPositiveButton(@StringRes text: Int) = apply { positive = text }

        fun setPositiveListener(listener: () -> Unit) = apply { onPositive = listener }

        fun setNegativeButton(@StringRes text: Int) = apply { negative = text }

        /** Shown among the screen's dialogs, which are dismissed with it. */
        fun show(controller: DialogController) {
            val builder = AlertDialog.Builder(context)
                .setPositiveButton(positive) { _, _ -> onPositive() }
            if (title != 0) builder.setTitle(title)
            if (message != 0) builder.setMessage(message)
            if (negative != 0) builder.setNegativeButton(negative, null)
            controller.show(builder.create())
        }
    }
}
