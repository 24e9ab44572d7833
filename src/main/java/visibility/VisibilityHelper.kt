package visibility

import android.view.View

object VisibilityHelper {

    /** Sets the visibility only when it changes (no layout pass for a value it already has). */
    @JvmStatic
    fun set(view: View?, visibility: Int) {
        if (view != null && view.visibility != visibility)
            view.visibility = visibility
    }
}
