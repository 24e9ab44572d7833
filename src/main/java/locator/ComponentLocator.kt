package locator

import android.content.Context
import com.priravik.driver.app.DriverApplication

/** The application's component (di.AppComponent), which the newer classes cast to the dependencies they need. */
object ComponentLocator {

    @JvmStatic
    fun get(context: Context): Any = (context.applicationContext as DriverApplication).component
}
