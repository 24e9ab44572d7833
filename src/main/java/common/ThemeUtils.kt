package common

import android.content.Context
import android.util.TypedValue

/** Values of the theme's attributes. */
object ThemeUtils {

    /** The attribute's value in the context's theme (an empty value if the theme has none). */
    @JvmStatic
    fun resolveAttr(context: Context, attr: Int): TypedValue {
        val value = TypedValue()
        context.theme.resolveAttribute(attr, value, true)
        return value
    }
}
