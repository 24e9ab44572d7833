package ui

import android.view.View
import app.FontHelper

object ViewUtils {
    /** The app's typefaces on the view tree, with the font scale of the preferences when fontScale. */
    @JvmStatic
    fun prepare(fontScale: Boolean, view: View) = FontHelper.applyFontsDeep(fontScale, arrayOf(view))

    /** The activity the view is shown in (through the wrappers of its context), or null. */
    @JvmStatic
    fun findActivity(view: View): androidx.fragment.app.FragmentActivity? =
        util.ContextUtils.getActivity(view) as? androidx.fragment.app.FragmentActivity
}
