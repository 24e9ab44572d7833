package app

import android.widget.CheckBox
import android.widget.TextView

/** The app's look on the newer Java screens' views: its typefaces (FontHelper), a hint's subtle text. */
object ViewStyles {

    @JvmStatic
    fun styleCheckBox(fontScale: Boolean, checkBox: CheckBox) {
        FontHelper.applyFontsDeep(fontScale, arrayOf(checkBox))
    }

    @JvmStatic
    fun styleHint(hint: TextView) {
        FontHelper.applyFont(hint)
        hint.alpha = 0.7f
    }
}
