package snackbar

import android.app.Activity
import com.google.android.material.snackbar.Snackbar

/**
 * A screen's snackbars, one per tag: a new one of a tag replaces the one shown; dismissed by tag
 * (a screen hides its own when it stops).
 */
class SnackBar(private val activity: Activity) {

    enum class Tag { Main }

    private val shown = HashMap<Tag, Snackbar>()

    /** Shows the message for the milliseconds (above the screen's anchor view, if it has one); onShown runs once it is in view. */
    fun show(tag: Tag, message: CharSequence, durationMillis: Long, onShown: () -> Unit) {
        dismiss(tag)
        val bar = Snackbar.make(activity.findViewById(android.R.id.content), message, durationMillis.toInt())
        (activity as? base.BaseActivity)?.getAnchorView()?.let { bar.anchorView = it }
        bar.addCallback(object : Snackbar.Callback() {
            override fun onShown(sb: Snackbar?) {
                onShown()
            }

            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                if (shown[tag] === transientBottomBar)
                    shown.remove(tag)
            }
        })
        shown[tag] = bar
        bar.show()
    }

    fun dismiss(tag: Tag) {
        shown.remove(tag)?.dismiss()
    }
}
