package dimens

import android.content.Context

/** dpToPx for Java callers under the name the order panels use (ControlGroup). */
object DimensionUtils {
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = context.dpToPx(dp)
}
