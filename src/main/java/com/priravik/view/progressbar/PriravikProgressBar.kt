/*
 * A ProgressBar styled large by default and always indeterminate, so it spins and never shows a
 * fraction.
 */
package com.priravik.view.progressbar

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** The app's progress spinner (indeterminate). */
class PriravikProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyleLarge
) : ProgressBar(context, attrs, defStyleAttr) {

    /**
     * Runs after the super constructor, so it overrides any XML setting.
     */
    init {
        isIndeterminate = true
    }
}
