package extensions

import android.app.Activity
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding

/**
 * The screen's layout as its content (setContentBinding); fitsSystemWindows false draws it under
 * the system bars. Null when the layout cannot be made (the screen says so and closes).
 */
fun <B : ViewBinding> Activity.inflateBinding(bind: (LayoutInflater) -> B, fitsSystemWindows: Boolean): B? =
    setContentBinding(bind, !fitsSystemWindows)
