package drawables

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

/** A copy of the drawable tinted with the colours (the drawable itself, shared by others, keeps its tint); null stays null. */
fun Drawable?.tinted(tint: ColorStateList): Drawable? =
    this?.let { DrawableCompat.wrap(it.mutate()).apply { setTintList(tint) } }
