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
