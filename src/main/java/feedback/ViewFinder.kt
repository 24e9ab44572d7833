package feedback

import android.view.View

/** The views of a screen, found from one of them. */
object ViewFinder {

    /** the top view of the view's window */
    @JvmStatic
    fun findRoot(view: View): View = view.rootView
}
