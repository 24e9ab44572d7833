package util

import android.content.Context
import kotlin.math.roundToInt

/** dp in pixels of the context's display. */
fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density).roundToInt()
