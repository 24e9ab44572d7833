package input

import com.google.android.material.textfield.TextInputLayout

object TextInputHelper {

    /** Takes the error off the field, and the room kept for it. */
    @JvmStatic
    fun clearError(layout: TextInputLayout?) {
        layout ?: return
        layout.error = null
        layout.isErrorEnabled = false
    }
}
