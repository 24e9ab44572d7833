package app

import android.app.Activity
import com.priravik.driver.app.DriverApplication

/** The running application as a whole. */
class ApplicationHolder {

    /** Closes the app from the activity: the driver is logged out, the screens finish and the services stop. */
    fun reset(activity: Activity) {
        DriverApplication.stop(activity, true)
    }
}
