package views

import android.view.View
import app.FontHelper

/** The app's typefaces, with the font scale of the preferences, on a newer screen's view tree. */
object ViewStyler {

    @JvmStatic
    fun style(view: View) {
        FontHelper.applyFontsDeep(true, arrayOf(view))
    }

    /** the same as style (the gas stations' screens) */
    @JvmStatic
    fun applyTo(view: View) = style(view)

    @JvmStatic
    fun applyStyle(view: View) = style(view)

    @JvmStatic
    fun process(view: View) = style(view)

    /** the same, as the newer chat screen calls it (com.quararo.chat_list.ChatFragment) */
    @JvmStatic
    fun styleView(view: View) = style(view)

    @JvmStatic
    fun styleTree(view: View) = style(view)

    @JvmStatic
    fun style(deep: Boolean, vararg views: View) {
        FontHelper.applyFontsDeep(deep, arrayOf<View?>(*views))
    }
}
