package navigation

import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController

/** Goes on from this fragment's destination along the action. */
fun Fragment.navigate(directions: NavDirections) {
    findNavController().navigate(directions)
}
