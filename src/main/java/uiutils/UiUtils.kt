package uiutils

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import locales.toFormattingLocale
import java.util.Locale

object ViewUtils {

    /** The view group draws its children (a moving button, a shadow) also beyond its bounds and padding. */
    @JvmStatic
    fun removeClippings(view: View) {
        if (view is ViewGroup) {
            view.clipChildren = false
            view.clipToPadding = false
        }
    }

    /** A title too long for its place scrolls on one line, without end. */
    @JvmStatic
    fun setupScrollingTitle(textView: TextView) {
        textView.isSingleLine = true
        textView.ellipsize = TextUtils.TruncateAt.MARQUEE
        textView.marqueeRepeatLimit = -1
        textView.isSelected = true
    }
}

/** The locale numbers are written in (locales.toFormattingLocale). */
fun formattingLocale(locale: Locale): Locale = locale.toFormattingLocale()
