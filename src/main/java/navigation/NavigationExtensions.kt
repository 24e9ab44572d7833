/*
 * Lets Java code run the Fragment.navigate extension as a static call.
 */
package navigation

import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections

object NavigationExtensions {
    /** The same as Fragment.navigate. */
    @JvmStatic
    fun navigate(fragment: Fragment, directions: NavDirections) = fragment.navigate(directions)
}
