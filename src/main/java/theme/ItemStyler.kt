package theme

import android.view.View
import com.priravik.driver.app.DriverApplication

/** A list row in the app's typefaces (DriverApplication.setTypeface, without the font scale). */
object ItemStyler {
    fun style(view: View) = DriverApplication.setTypeface(false, view)
}
