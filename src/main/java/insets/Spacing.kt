package insets

/** Four sides in pixels (a padding or margins). */
data class Spacing(val left: Int, val top: Int, val right: Int, val bottom: Int)
