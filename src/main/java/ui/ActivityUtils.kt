package ui

import androidx.fragment.app.Fragment

/** What a screen does once its content is shown. */
object ActivityUtils {

    /** The fragment's content is on screen: the activity reports itself fully drawn (startup timing). */
    @JvmStatic
    fun onContentReady(fragment: Fragment) {
        fragment.activity?.reportFullyDrawn()
    }
}
