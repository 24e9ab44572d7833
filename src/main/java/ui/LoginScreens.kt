package ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.widget.Toast
import androidx.viewbinding.ViewBinding
import extensions.setContentBinding

/**
 * Makes the inflated layout the screen's content (edgeToEdge: drawn under the system bars); null
 * when it could not be inflated (the screen has said so and closes). secure keeps the screen out of
 * screenshots and the recent-apps preview.
 */
fun <B : ViewBinding> Activity.bindContentView(inflate: (LayoutInflater) -> B, edgeToEdge: Boolean, secure: Boolean): B? {
    if (secure)
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE)
    return setContentBinding(inflate, edgeToEdge)
}

/** Opens the link in a browser; onError when no app can open it. */
fun Context.openInBrowser(url: String, onError: () -> Unit) {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: ActivityNotFoundException) {
        onError()
    }
}

fun Context.showToast(message: CharSequence) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
