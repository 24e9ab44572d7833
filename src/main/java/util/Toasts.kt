/*
 * Shows the text as a short toast, even when it is empty.
 */
package util

import android.content.Context
import android.widget.Toast

object Toasts {

    @JvmStatic
    fun show(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
