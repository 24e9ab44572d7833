package views

import android.view.View
import android.view.ViewGroup

/** Enables (or disables) the views and all the views in them. */
fun enableRecursively(enabled: Boolean, vararg views: View) {
    for (view in views) {
        view.isEnabled = enabled
        if (view is ViewGroup)
            for (i in 0 until view.childCount)
                enableRecursively(enabled, view.getChildAt(i))
    }
}
