package dimens

import android.content.Context
import android.util.TypedValue

/** Density-independent pixels (dp) in pixels, rounded. */
fun Context.dpToPx(dp: Int): Int = Math.round(dp * resources.displayMetrics.density)

/** The same as dpToPx. */
fun Context.dp(dp: Int): Int = dpToPx(dp)

/** Scaled pixels (sp, a text size) in pixels. */
fun Context.spToPx(sp: Int): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), resources.displayMetrics)

/** dpToPx for Java-style callers. */
object DimenUtils {
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = context.dpToPx(dp)
}

/** dpToPx as a Float. */
fun Context.dpToPxF(dp: Int): Float = dp * resources.displayMetrics.density

/** Touches inside the view stay there: they reach no view behind it (the toolbar's title under a search field). */
fun android.view.View.stopPropagationIn() {
    isClickable = true
}
