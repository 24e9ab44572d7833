package textstyle

import android.widget.TextView
import app.FontHelper

/** The app's typeface on the texts, with the font scale of the preferences when fontScale. */
fun applyTextStyle(fontScale: Boolean, vararg views: TextView) = FontHelper.applyFontsDeep(fontScale, arrayOf(*views))

/** the same, for one text */
fun applyTextSize(fontScale: Boolean, view: TextView) = applyTextStyle(fontScale, view)
