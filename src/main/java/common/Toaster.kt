package common

import android.content.Context
import android.widget.Toast

/** Short messages to the user. */
object Toaster {

    @JvmStatic
    fun show(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    /** the same, from a view of the screen (the accept button) */
    @JvmStatic
    fun show(view: android.view.View, text: String) = show(view.context, text)
}
