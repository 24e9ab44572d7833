package insets

import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Calls block with each window insets the view gets, with its padding and margins as they were
 * first (so insets are added to those, not again and again).
 */
fun View.doOnApplyWindowInsets(block: (View, WindowInsetsCompat, Spacing, Spacing) -> Unit) {
    val padding = Spacing(paddingLeft, paddingTop, paddingRight, paddingBottom)
    val lp = layoutParams as? ViewGroup.MarginLayoutParams
    val margins = Spacing(lp?.leftMargin ?: 0, lp?.topMargin ?: 0, lp?.rightMargin ?: 0, lp?.bottomMargin ?: 0)
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        block(v, insets, padding, margins)
        insets
    }
    if (isAttachedToWindow)
        ViewCompat.requestApplyInsets(this)
}

/** The same as doOnApplyWindowInsets. */
fun View.applyInsetsListener(block: (View, WindowInsetsCompat, Spacing, Spacing) -> Unit) = doOnApplyWindowInsets(block)
