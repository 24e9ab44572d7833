package accessibility

import android.widget.TextView
import com.priravik.driver.app.DriverApplication

/** Applies the app's own text-size setting (Preferences.fontScale3, the driver's font scale) to the newer widgets' texts. */
object AccessibilityHelper {

    /** The app's normal typeface, and the text size scaled by the driver's font scale, as the old screens do. */
    fun applyTo(view: TextView) {
        DriverApplication.setNormalTypeface(true, view)
    }
}
