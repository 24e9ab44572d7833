package extensions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import coil.load
import com.google.android.material.snackbar.Snackbar

/** The same as errorMessage. */
fun Context.getErrorMessage(error: Throwable): String? = errorMessage(error)

/** The same as setupNavigation: the title (a string resource) and the back arrow running onBack. */
fun Toolbar.initNavigation(title: Int, onBack: () -> Unit) = setupNavigation(title, onBack)

/** Starts the intent's activity; onError when no app can take it. */
fun Activity.launchSafely(target: Intent, onError: () -> Unit) {
    try {
        startActivity(target)
    } catch (e: ActivityNotFoundException) {
        onError()
    }
}

/** A short message at the bottom of the screen. */
fun Activity.showSnack(message: String) {
    Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show()
}

/** Loads the first of the images there is (the full one, else its preview), the placeholder until it comes or when none does; crop: cut to the view's shape. */
fun ImageView.loadImage(urls: Array<String?>, placeholder: Int, crop: Boolean) {
    if (crop)
        scaleType = ImageView.ScaleType.CENTER_CROP
    val url = urls.firstOrNull { !it.isNullOrEmpty() }
    if (url == null) {
        setImageResource(placeholder)
        return
    }
    load(url) {
        placeholder(placeholder)
        error(placeholder)
    }
}
