package dialog

import androidx.fragment.app.DialogFragment

object DialogUtils {
    /** Fits the dialog's window to its content again (the same as extensions.adjustHeight). */
    @JvmStatic
    fun updateLayout(fragment: DialogFragment) = extensions.adjustHeight(fragment)
}
