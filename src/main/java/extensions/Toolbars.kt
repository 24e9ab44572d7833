package extensions

import androidx.appcompat.R
import androidx.appcompat.widget.Toolbar

/**
 * The toolbar's back arrow runs onBack. res is the title (a string resource) or the navigation
 * icon (a drawable); with a title the toolbar shows the usual back arrow.
 */
fun Toolbar.setupNavigation(res: Int, onBack: () -> Unit) {
    if (resources.getResourceTypeName(res) == "string") {
        setTitle(res)
        setNavigationIcon(R.drawable.abc_ic_ab_back_material)
    } else {
        setNavigationIcon(res)
    }
    setNavigationOnClickListener { onBack() }
}

/** A title (string resource) with the back arrow running onBack, and the menu (a menu resource; 0: none). */
fun Toolbar.setup(title: Int, onBack: () -> Unit, menu: Int = 0) {
    setupNavigation(title, onBack)
    if (menu != 0) {
        this.menu.clear()
        inflateMenu(menu)
    }
}

/** The title, and the usual back arrow running onBack. */
fun Toolbar.setupNavigation(title: CharSequence, onBack: () -> Unit) {
    setTitle(title)
    setNavigationIcon(R.drawable.abc_ic_ab_back_material)
    setNavigationOnClickListener { onBack() }
}

/** the same as setup */
fun Toolbar.setUp(title: Int, onBack: () -> Unit, menu: Int) = setup(title, onBack, menu)

/** Shows or hides the menu's item of the id (none: nothing). */
fun Toolbar.setMenuItemVisible(id: Int, visible: Boolean) {
    menu.findItem(id)?.isVisible = visible
}
