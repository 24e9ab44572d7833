package content

import androidx.fragment.app.Fragment

/** The fragment's content is shown: a postponed enter transition may run now. */
fun Fragment.onContentShown() = startPostponedEnterTransition()
