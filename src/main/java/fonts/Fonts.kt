package fonts

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import com.priravik.driver.app.DriverApplication

/** The app's typefaces on the newer screens' views, as DriverApplication sets them on the old ones. */
object Fonts {

    /** the medium typeface, for text a view draws itself and for buttons */
    val medium: Typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)

    /** Sets the app's typefaces on the view tree once, with the font scale of the preferences when asked. */
    fun applyTo(fontScale: Boolean, view: View) = DriverApplication.setTypeface(fontScale, view)

    /** Sets the medium typeface on the view (a button, an action's text). */
    fun applyMedium(view: TextView) {
        view.typeface = medium
    }
}
