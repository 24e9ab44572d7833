/*
 * Draws one dot view per step in a centered horizontal row and remembers the current index.
 * setStepCount rebuilds the dots, and setCurrentStepIndex fades every dot but one.
 */
package com.quararo.permission_wizard

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

/** A row of dots, one a step; the current step's dot is full, the others are faint. */
class StepIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var current = 0

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    fun setStepCount(count: Int) {
        removeAllViews()
        // Converts 8 dp to pixels; at density 2.0, for example, each dot is 16 px with 8 px
        // margins on both sides.
        val size = (DOT_DP * resources.displayMetrics.density).toInt()
        repeat(count) {
            val dot = View(context)
            dot.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(DOT_COLOR)
            }
            addView(dot, LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) })
        }
        // Keeps the old index within the new count: index 4 with 3 dots becomes 2, and with zero
        // dots it becomes 0.
        setCurrentStepIndex(current.coerceAtMost(maxOf(count - 1, 0)))
    }

    fun setCurrentStepIndex(index: Int) {
        current = index
        for (i in 0 until childCount) getChildAt(i).alpha = if (i == index) 1f else FAINT
    }

    private companion object {
        const val DOT_DP = 8
        const val DOT_COLOR = 0xFF3F51B5.toInt()
        const val FAINT = 0.3f
    }
}
