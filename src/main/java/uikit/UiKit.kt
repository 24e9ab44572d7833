package uikit

import android.content.Context
import android.content.res.ColorStateList
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import extensions.errorMessage
import extensions.setupNavigation
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch

/** The title (a string resource); with onBack the back arrow runs it, else the toolbar has none. */
fun Toolbar.configure(title: Int, onBack: (() -> Unit)?) {
    if (onBack != null)
        setupNavigation(title, onBack)
    else
        setTitle(title)
}

/** What to tell the driver about a failed request (extensions.errorMessage); null for a cancelled one. */
fun Context.getErrorMessage(error: Throwable): String? = errorMessage(error)

/** The image drawn in one colour. */
fun ImageView.setTint(color: Int) {
    imageTintList = ColorStateList.valueOf(color)
}

/** The view keeps clear of the system bars. */
object InsetsHelper {
    @JvmStatic
    fun applySystemBarsPadding(view: android.view.View) = insets.EdgeToEdge.applyInsets(view)
}

/** Runs block while the fragment's view is started, again each time it starts. */
fun launchAndRepeatWithViewLifecycle(fragment: androidx.fragment.app.Fragment, block: suspend kotlinx.coroutines.CoroutineScope.() -> Unit) {
    val owner = fragment.viewLifecycleOwner
    owner.lifecycleScope.launch { owner.repeatOnLifecycle(androidx.lifecycle.Lifecycle.State.STARTED, block) }
}
