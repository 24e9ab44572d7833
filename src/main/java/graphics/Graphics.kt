package graphics

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.TypedValue
import drawables.tinted

/** The colour the theme's attribute names. */
fun Context.resolveColor(attr: Int): Int {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    return if (value.resourceId != 0) getColor(value.resourceId) else value.data
}

/** The same as drawables.tinted. */
fun Drawable?.tint(tint: ColorStateList): Drawable? = tinted(tint)
