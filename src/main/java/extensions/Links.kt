package extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.widget.Toolbar

/** Starts the link as it is (a call, an app, the browser); onError runs when no app takes it. */
fun Activity.tryStartActivity(link: String, onError: () -> Unit) = launchSafely(Intent(Intent.ACTION_VIEW, Uri.parse(link)), onError)

/** The same as tryStartActivity. */
fun Activity.openLink(link: String, onError: () -> Unit) = tryStartActivity(link, onError)

/** What to tell the driver about the failure (Context.errorMessage); null shows nothing. */
fun Context.toHumanMessage(error: Throwable): String? = errorMessage(error)

/** The title (a string resource) with the back arrow, which runs onBack. */
fun Toolbar.setupActionBarToggle(title: Int, onBack: () -> Unit) = setupNavigation(title, onBack)
