package extensions

import androidx.fragment.app.Fragment

object FragmentExtensions {
    /** The screen's content is shown: the system is told the activity is fully drawn. */
    @JvmStatic
    fun onContentLoaded(fragment: Fragment) = ui.ActivityUtils.onContentReady(fragment)
}
