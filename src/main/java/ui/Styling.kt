package ui

import android.view.View
import app.FontHelper

/** The app's typefaces on the view trees, with the font scale of the preferences when fontScale. */
fun prepareViews(fontScale: Boolean, vararg views: View) = FontHelper.applyFontsDeep(fontScale, arrayOf<View?>(*views))
