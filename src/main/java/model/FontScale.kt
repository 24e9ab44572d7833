package model

/**
 * A font size the driver can choose (the font size screen's slider, 0..5): the factor texts are
 * scaled by. The first four are the old settings' choices (small, normal, large, huge).
 */
enum class FontScale(private val scale: Float) {
    SMALL(0.85f),
    NORMAL(1f),
    LARGE(1.15f),
    HUGE(1.3f),
    LARGER(1.45f),
    LARGEST(1.6f);

    fun scale(): Float = scale

    /** the slider's position */
    fun sliderValue(): Int = ordinal

    companion object {
        @JvmField
        val DEFAULT = NORMAL

        /** the size at the slider's position (a position out of range: the nearest end) */
        @JvmStatic
        fun fromIndex(index: Int): FontScale = values()[index.coerceIn(0, values().size - 1)]

        /**
         * The size of a stored factor, as the old settings show it: the equal one, else the
         * first larger one, else the largest.
         */
        @JvmStatic
        fun of(scale: Float): FontScale = values().firstOrNull { it.scale == scale }
            ?: values().firstOrNull { scale < it.scale } ?: values().last()
    }
}
