package views

import android.view.View

/** Prepares a view for showing: the app's typefaces with the font scale (ViewStyler). */
object ViewHelper {

    @JvmStatic
    fun prepare(view: View) = ViewStyler.style(view)
}
