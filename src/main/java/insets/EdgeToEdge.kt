package insets

import android.view.View
import androidx.core.view.WindowInsetsCompat

/** For a screen drawn under the system bars (edge to edge). */
object EdgeToEdge {

    /** The view keeps its content clear of the system bars: their insets are added to its padding. */
    @JvmStatic
    fun applyInsets(view: View) {
        view.doOnApplyWindowInsets { v, insets, padding, _ ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(padding.left + bars.left, padding.top + bars.top, padding.right + bars.right, padding.bottom + bars.bottom)
        }
    }

    /** A list's view (or row) keeps clear of the system bars at its sides: their insets are added to its side padding. */
    @JvmStatic
    fun setupForEdgeToEdge(view: View) {
        view.doOnApplyWindowInsets { v, insets, padding, _ ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(padding.left + bars.left, padding.top, padding.right + bars.right, padding.bottom)
        }
    }
}
