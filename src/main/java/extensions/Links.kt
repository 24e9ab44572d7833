package extensions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.widget.Toolbar
import com.priravik.driver.R

/** Starts the link as it is (a call, an app, the browser); onError runs when no app takes it. */
fun Activity.tryStartActivity(link: String, onError: () -> Unit) {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    } catch (e: ActivityNotFoundException) {
        onError()
    }
}

/** The same as tryStartActivity. */
fun Activity.openLink(link: String, onError: () -> Unit) = tryStartActivity(link, onError)

/** What to tell the driver about the failure (Context.errorMessage); null shows nothing. */
fun Context.toHumanMessage(error: Throwable): String? = errorMessage(error)

/** The title (a string resource) with the back arrow, which runs onBack. */
fun Toolbar.setupActionBarToggle(title: Int, onBack: () -> Unit) {
    setTitle(title)
    setNavigationIcon(R.drawable.abc_ic_ab_back_material)
    setNavigationOnClickListener { onBack() }
}
