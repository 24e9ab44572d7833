package views

import android.view.View
import android.widget.TextView
import com.priravik.driver.app.DriverApplication

/** The app's typefaces on the view tree (DriverApplication.setTypeface); nothing for no view. */
fun setupViews(fontScale: Boolean, view: View?) = DriverApplication.setTypeface(fontScale, view)

fun setupTextViews(fontScale: Boolean, view: TextView?) = DriverApplication.setTypeface(fontScale, view)
