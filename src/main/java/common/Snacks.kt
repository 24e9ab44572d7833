package common

import android.content.Context
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import base.BaseFragment
import com.google.android.material.snackbar.Snackbar

/** Shows the message at the bottom of the screen (above the screen's anchor view, where it has one). */
fun Fragment.showSnack(message: String) {
    val snackbar = Snackbar.make(requireView(), message, Snackbar.LENGTH_LONG)
    (this as? BaseFragment)?.getSnackbarAnchorView()?.let { snackbar.anchorView = it }
    snackbar.show()
}

/** What to tell the driver about a failed request (errors.getErrorMessage: the server's own text where it sent one). */
fun Context.errorMessage(error: Throwable): String? = errors.getErrorMessage(this, error)

/** The toolbar's title, and its back arrow running onBack. */
fun Toolbar.initToolbar(title: String, onBack: () -> Unit) = ui.initToolbar(this, title, onBack)
