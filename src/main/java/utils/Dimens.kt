package utils

import android.content.Context
import dimens.dpToPx as px

/** The same as dimens.dpToPx. */
fun dpToPx(context: Context, dp: Int): Int = context.px(dp)
