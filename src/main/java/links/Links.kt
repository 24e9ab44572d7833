package links

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.priravik.driver.R

/**
 * An intent that opens the link in the browser; a link of the server (no scheme, e.g. "Page?name=help")
 * is opened on the server of the "server_url" preference.
 */
fun createLinkIntent(context: Context, link: String): Intent {
    val url = if (Uri.parse(link).scheme != null) link
    else (context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("server_url", null)
        ?: context.getString(R.string.server_url)) + link
    return Intent(Intent.ACTION_VIEW, Uri.parse(url))
}

/** Starts the intent from the fragment; false when no app takes it. */
fun startActivitySafely(fragment: Fragment, intent: Intent): Boolean = try {
    fragment.startActivity(intent)
    true
} catch (e: android.content.ActivityNotFoundException) {
    false
}
