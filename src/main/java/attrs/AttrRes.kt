package attrs

/** Theme attributes the newer views resolve (graphics.resolveColor). */
object AttrRes {
    val colorOnSurface = com.google.android.material.R.attr.colorOnSurface
}
