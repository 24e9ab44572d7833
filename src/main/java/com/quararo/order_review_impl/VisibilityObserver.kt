/*
 * Shows the view when given true and hides it when given false.
 */
package com.quararo.order_review_impl

import android.view.View
import androidx.core.view.isVisible

class VisibilityObserver(private val view: View) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        view.isVisible = visible
    }
}
