package insets

import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

object InsetsUtils {

    /**
     * Calls block on each window insets change of the view with the insets, the view's padding as
     * it was first, and its first margins with the system bars' left, right and bottom insets
     * added (the top inset is the block's to use). Asks for insets once the view is attached.
     */
    @JvmStatic
    fun doOnApplyInsets(view: View, block: (View, WindowInsetsCompat, Spacing, Spacing) -> Unit) {
        val padding = Spacing(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom)
        val lp = view.layoutParams as? ViewGroup.MarginLayoutParams
        val margins = Spacing(lp?.leftMargin ?: 0, lp?.topMargin ?: 0, lp?.rightMargin ?: 0, lp?.bottomMargin ?: 0)
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            block(v, insets, padding, Spacing(margins.left + bars.left, margins.top, margins.right + bars.right, margins.bottom + bars.bottom))
            insets
        }
        if (view.isAttachedToWindow) {
            ViewCompat.requestApplyInsets(view)
        } else {
            view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    v.removeOnAttachStateChangeListener(this)
                    ViewCompat.requestApplyInsets(v)
                }

                override fun onViewDetachedFromWindow(v: View) {
                }
            })
        }
    }
}
