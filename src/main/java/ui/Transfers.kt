package ui

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding
import extensions.errorMessage
import extensions.setContentBinding
import extensions.setupNavigation

/** The same as extensions.setContentBinding: the layout as the content; null (the screen closes) when it cannot be made. */
fun <B : ViewBinding> Activity.inflate(inflate: (LayoutInflater) -> B, edgeToEdge: Boolean): B? = setContentBinding(inflate, edgeToEdge)

/** What to tell the driver about the error (extensions.errorMessage); null for a cancelled request. */
fun Context.formatError(error: Throwable): String? = errorMessage(error)

/** The title (a string resource) and the back arrow, which runs onNavigateClick. */
fun Toolbar.setupToolbar(titleRes: Int, onNavigateClick: () -> Unit) = setupNavigation(titleRes, onNavigateClick)

/** bindContentView, the screen not kept out of screenshots. */
fun <B : ViewBinding> Activity.bindContentView(inflate: (LayoutInflater) -> B, edgeToEdge: Boolean): B? = bindContentView(inflate, edgeToEdge, false)
