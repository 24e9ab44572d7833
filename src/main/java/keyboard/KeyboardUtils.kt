/*
 * Shows or hides a view's soft keyboard through the InputMethodManager, doing nothing when that
 * service is missing.
 */
package keyboard

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** The soft keyboard of a field. */
object KeyboardUtils {

    @JvmStatic
    fun show(view: View) {
        view.requestFocus()
        // Posted, so the keyboard is asked for on a later pass, after the focus request above.
        view.post { imm(view)?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT) }
    }

    @JvmStatic
    fun hide(view: View) {
        imm(view)?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun imm(view: View) = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
}
