package insets

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

/** The view keeps clear of the system bars: padded by their insets (at the top too when top). */
fun applyWindowInsets(top: Boolean, view: View) {
    ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.updatePadding(left = bars.left, top = if (top) bars.top else v.paddingTop, right = bars.right, bottom = bars.bottom)
        insets
    }
}
