package ui

import androidx.appcompat.widget.Toolbar
import extensions.setupNavigation

/** The title (a string resource), and the back arrow, which runs onNavigationClick. */
fun Toolbar.setup(title: Int, onNavigationClick: () -> Unit) = setupNavigation(title, onNavigationClick)
