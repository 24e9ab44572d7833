package toast

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes

/** Shows the newer classes' short messages as toasts, on the main thread. */
class ToastController(context: Context) {

    private val context = context.applicationContext
    private val main = Handler(Looper.getMainLooper())

    fun showMessage(text: String?) {
        if (text == null) return
        main.post { Toast.makeText(context, text, Toast.LENGTH_SHORT).show() }
    }

    fun showMessage(@StringRes textId: Int) {
        showMessage(context.getString(textId))
    }

    /** the same as showMessage (AssignedOrderController's error messages) */
    fun show(@StringRes textId: Int) = showMessage(textId)
}
