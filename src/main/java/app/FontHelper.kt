package app

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import com.priravik.driver.app.DriverApplication

/**
 * The app's typefaces on the newer screens' views, as DriverApplication sets them on the old ones.
 * applyFont and applyFonts keep the text size (they may run again on the same view); applyFontsDeep
 * sets a view tree once, with the font scale of the preferences when asked.
 */
object FontHelper {

    @JvmStatic
    fun applyFont(view: TextView?) {
        view ?: return
        if (view.typeface?.isBold == true) DriverApplication.setBoldTypeface(view) else DriverApplication.setNormalTypeface(view)
    }

    @JvmStatic
    fun applyFonts(vararg views: TextView?) {
        for (view in views)
            applyFont(view)
    }

    @JvmStatic
    fun applyFontsDeep(fontScale: Boolean, views: Array<View?>) {
        for (view in views)
            DriverApplication.setTypeface(fontScale, view)
    }

    /** the bold typeface of the app, for a view that draws its own text */
    @JvmStatic
    fun bold(): Typeface = Typeface.create("sans-serif", Typeface.BOLD)
}
