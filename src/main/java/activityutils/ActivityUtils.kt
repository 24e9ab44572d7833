package activityutils

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.viewbinding.ViewBinding
import extensions.setContentBinding

/** The binding inflated and set as the screen's content (edgeToEdge: drawn under the system bars); null when it could not be made. */
fun <B : ViewBinding> Activity.inviteAndApplyTheme(inflate: (LayoutInflater) -> B, edgeToEdge: Boolean): B? =
    setContentBinding(inflate, edgeToEdge)

/** A short message to the driver; nothing for none. */
fun Context.toast(text: CharSequence?) {
    if (!text.isNullOrEmpty())
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

/** The space (px) the view keeps from its parent's bottom where it shows and hides (its bottom margin). */
fun View.setPositionTransitionVerticalPadding(padding: Float) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        it.bottomMargin = padding.toInt()
        layoutParams = it
    }
}
