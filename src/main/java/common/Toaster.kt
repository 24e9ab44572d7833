package common

import android.content.Context
import android.widget.Toast

/** Short messages to the user. */
object Toaster {

    @JvmStatic
    fun show(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
