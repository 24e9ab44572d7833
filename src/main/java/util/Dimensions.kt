package util

import android.content.Context
import dimens.dpToPx as px

/** dp in pixels of the context's display (dimens.dpToPx). */
fun dpToPx(context: Context, dp: Int): Int = context.px(dp)
