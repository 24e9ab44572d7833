package navigation

import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

/** The navigation of a screen's NavHostFragment, for the newer Java screens. */
object NavControllers {

    /** The controller of the NavHostFragment in the container id (usable from onCreate, after the content is set). */
    @JvmStatic
    fun findNavController(activity: FragmentActivity, id: Int): NavController =
        (activity.supportFragmentManager.findFragmentById(id) as NavHostFragment).navController
}
