package ui

import androidx.appcompat.widget.Toolbar
import extensions.setup

/** The toolbar helpers for the newer Java screens (extensions.setup). */
object Toolbars {

    /** A title (string resource) with the back arrow running onBack. */
    @JvmStatic
    fun setUp(toolbar: Toolbar, title: Int, onBack: () -> Any?) {
        toolbar.setup(title, { onBack() })
    }
}
