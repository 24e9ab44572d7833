package navigation

import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections

/** The same as Fragment.navigate: goes on from this fragment's destination along the action. */
fun Fragment.navigateTo(directions: NavDirections) = navigate(directions)
