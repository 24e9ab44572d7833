package widgets

import android.content.Context
import android.util.TypedValue
import android.widget.TextView
import androidx.appcompat.widget.SearchView

/** dp in pixels on the context's screen */
fun dpToPx(context: Context, dp: Int): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()

/** The search field of a toolbar's SearchView in the theme's text colours (its text and its hint). */
fun styleSearchView(searchView: SearchView) {
    val field = searchView.findViewById<TextView>(androidx.appcompat.R.id.search_src_text) ?: return
    val colors = searchView.context.obtainStyledAttributes(intArrayOf(android.R.attr.textColorPrimary, android.R.attr.textColorHint))
    colors.getColorStateList(0)?.let { field.setTextColor(it) }
    colors.getColorStateList(1)?.let { field.setHintTextColor(it) }
    colors.recycle()
}

/** The app's typefaces on the texts, with the font scale of the preferences when fontScale (app.FontHelper). */
fun styleTextViews(fontScale: Boolean, vararg views: android.widget.TextView) =
    app.FontHelper.applyFontsDeep(fontScale, arrayOf<android.view.View?>(*views))
