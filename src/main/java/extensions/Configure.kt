package extensions

import androidx.annotation.MenuRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar

/** The toolbar's title, its back arrow (onBack) and its menu. */
fun Toolbar.configure(@StringRes title: Int, onBack: () -> Unit, @MenuRes menu: Int) {
    setTitle(title)
    if (navigationIcon == null)
        setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
    setNavigationOnClickListener { onBack() }
    this.menu.clear()
    inflateMenu(menu)
}
