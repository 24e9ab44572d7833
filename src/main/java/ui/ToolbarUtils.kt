package ui

import androidx.appcompat.widget.Toolbar
import extensions.setMenuItemVisible
import extensions.setupNavigation

object ToolbarUtils {

    /** The toolbar's title, and its back arrow running onBack (initToolbar). */
    @JvmStatic
    fun setup(toolbar: Toolbar, title: String, onBack: () -> Unit) = initToolbar(toolbar, title, onBack)

    @JvmStatic
    fun setTitle(toolbar: Toolbar, title: String) {
        toolbar.title = title
    }

    @JvmStatic
    fun setSubtitle(toolbar: Toolbar, subtitle: String) {
        toolbar.subtitle = subtitle
    }

    /** Shows or hides the toolbar menu's item of the id (none: nothing). */
    @JvmStatic
    fun setVisible(toolbar: Toolbar, id: Int, visible: Boolean) = toolbar.setMenuItemVisible(id, visible)

    /** The title (a string resource), and the back arrow in the colour (a colour resource) running onBack. */
    @JvmStatic
    fun setToolbar(toolbar: Toolbar, title: Int, onBack: () -> Unit, iconColor: Int) {
        toolbar.setupNavigation(title, onBack)
        toolbar.navigationIcon?.setTint(toolbar.context.getColor(iconColor))
    }
}
