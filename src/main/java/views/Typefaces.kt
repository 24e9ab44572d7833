package views

import android.view.View
import com.priravik.driver.app.DriverApplication

/*
 * The app's typefaces on a newer screen's views, as DriverApplication.setTypeface sets them on the
 * old ones (the view tree once, with the preferences' font scale when asked): the newer code calls it
 * under several names, each with (fontScale, view).
 */

fun setVisible(fontScale: Boolean, view: View) = DriverApplication.setTypeface(fontScale, view)

fun makeGone(fontScale: Boolean, view: View) = DriverApplication.setTypeface(fontScale, view)

/** Shows the view. */
fun View.makeVisible() {
    visibility = View.VISIBLE
}

object ViewUtils {
    @JvmStatic
    fun setupLayout(fontScale: Boolean, view: View) = DriverApplication.setTypeface(fontScale, view)

    /** The view answers a click with the platform's feedback (a ripple). */
    @JvmStatic
    fun setupClickable(view: View) {
        view.isClickable = true
        view.isFocusable = true
        view.visibility = View.VISIBLE
    }
}
