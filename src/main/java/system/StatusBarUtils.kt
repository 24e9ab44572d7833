package system

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams

/** The space a screen keeps under the status bar when it draws under the system bars. */
object StatusBarUtils {
    /** The view takes the status bar's height (when visible), so the content below starts under it. */
    fun setupStatusBar(visible: Boolean, view: View) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            v.updateLayoutParams { height = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top }
            insets
        }
    }
}
