package extensions

import android.app.Activity
import android.content.res.Resources
import android.view.InflateException
import android.view.LayoutInflater
import android.widget.Toast
import androidx.core.view.WindowCompat
import androidx.viewbinding.ViewBinding
import com.priravik.driver.R

/**
 * Inflates the screen's layout and makes it the content; with edgeToEdge the content also draws
 * under the system bars. When the layout cannot be inflated (as the old screens' tryToSetContentView)
 * the screen says so and closes, and null is returned.
 */
fun <B : ViewBinding> Activity.setContentBinding(inflate: (LayoutInflater) -> B, edgeToEdge: Boolean): B? {
    val binding = try {
        inflate(layoutInflater)
    } catch (e: InflateException) {
        null
    } catch (e: Resources.NotFoundException) {
        null
    } catch (e: OutOfMemoryError) {
        null
    }
    if (binding == null) {
        Toast.makeText(this, R.string.ErrorTryAgain, Toast.LENGTH_LONG).show()
        finish()
        return null
    }
    WindowCompat.setDecorFitsSystemWindows(window, !edgeToEdge)
    setContentView(binding.root)
    return binding
}

/** the same as setContentBinding */
fun <B : ViewBinding> Activity.bindContentView(inflate: (LayoutInflater) -> B, edgeToEdge: Boolean): B? =
    setContentBinding(inflate, edgeToEdge)

/** An intent for the screen (an activity's class) from this one. */
fun Activity.createIntent(screen: Class<out Activity>): android.content.Intent = android.content.Intent(this, screen)

/** Starts the intent's screen. */
fun Activity.launchIntent(intent: android.content.Intent) = startActivity(intent)

/** the same as setContentBinding */
fun <B : ViewBinding> Activity.inflate(inflate: (LayoutInflater) -> B, edgeToEdge: Boolean): B? = setContentBinding(inflate, edgeToEdge)

/** the same as setContentBinding */
fun <B : ViewBinding> Activity.setupBinding(inflate: (LayoutInflater) -> B, edgeToEdge: Boolean): B? = setContentBinding(inflate, edgeToEdge)

/** The view's width in its layout, in pixels. */
fun android.view.View.setLayoutWidth(width: Int) {
    layoutParams = layoutParams.also { it.width = width }
}
