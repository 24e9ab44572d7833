package views

import android.view.View

/** Hides the view so that it takes no space. */
fun View.hide() {
    visibility = View.GONE
}
