package extensions

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

/** The title (a string resource) and the back arrow running onBack, its icons tinted menuTintColor (a colour resource). */
fun setupToolbar(toolbar: Toolbar, titleRes: Int, onBack: () -> Unit, menuTintColor: Int) {
    ui.initToolbar(toolbar, toolbar.context.getString(titleRes), onBack)
    val tint = ContextCompat.getColor(toolbar.context, menuTintColor)
    toolbar.navigationIcon?.mutate()?.setTint(tint)
    toolbar.overflowIcon?.mutate()?.setTint(tint)
}
