package ui

import android.text.Spanned
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import extensions.setupNavigation

/** The toolbar's title, and its back arrow running onBack. */
fun initToolbar(toolbar: Toolbar, title: CharSequence, onBack: () -> Unit) = toolbar.setupNavigation(title, onBack)

fun updateToolbarTitle(toolbar: Toolbar, title: CharSequence) {
    toolbar.title = title
}

/** A server's HTML text (bold, italic, links, line breaks) as styled text. */
fun fromHtml(html: String): Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT)
