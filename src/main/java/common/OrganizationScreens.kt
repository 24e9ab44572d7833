package common

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.MenuRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import extensions.showMessage as showMessageOf

/** The toolbar's title, its back arrow running onBack, and its menu (ui.initToolbar with a menu). */
fun initToolbar(toolbar: Toolbar, title: CharSequence, onBack: () -> Unit, @MenuRes menu: Int) {
    ui.initToolbar(toolbar, title, onBack)
    toolbar.menu.clear()
    toolbar.inflateMenu(menu)
}

fun setToolbarTitle(toolbar: Toolbar, title: CharSequence) = ui.updateToolbarTitle(toolbar, title)

/** What to tell the driver about a failed request (errors.getErrorMessage). */
fun getErrorMessage(context: Context, error: Throwable): String? = errors.getErrorMessage(context, error)

/** Shows a message to the driver from a fragment's screen (extensions.showMessage). */
fun Fragment.showMessage(message: String) = showMessageOf(message)

/** Offers the text to another app (the share sheet); onFail when no app takes it. */
fun share(context: Context, text: String, onFail: () -> Unit) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    try {
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: ActivityNotFoundException) {
        onFail()
    }
}

/** Shows the address in a map app (a geo: search); nothing when there is none. */
fun showMap(context: Context, address: String) {
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: ActivityNotFoundException) {
    }
}
