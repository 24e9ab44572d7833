package units

import android.content.Context

/** dp in pixels of the context's display. */
fun Context.dpToPixels(dp: Int): Int = util.dpToPx(this, dp)
