package drawables

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

/** A copy of the drawable tinted with the colours (the drawable itself, shared by others, keeps its tint); null stays null. */
fun Drawable?.tinted(tint: ColorStateList): Drawable? =
    this?.let { DrawableCompat.wrap(it.mutate()).apply { setTintList(tint) } }

/** The same as tinted, for a call with the drawable as its argument. */
fun tintDrawable(drawable: Drawable?, tint: ColorStateList): Drawable? = drawable.tinted(tint)
