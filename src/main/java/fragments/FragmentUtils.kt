/*
 * Lets Java code call the fragment's onContentShown extension as a static method.
 */
package fragments

import androidx.fragment.app.Fragment
import content.onContentShown

object FragmentUtils {
    /** The same as content.onContentShown. */
    @JvmStatic
    fun onContentReady(fragment: Fragment) = fragment.onContentShown()
}
