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
