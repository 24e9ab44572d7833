package ui

import android.app.Activity
import extensions.showMessage

/** Messages to the driver for the newer Java screens (extensions.showMessage). */
object Messages {

    @JvmStatic
    fun show(activity: Activity, message: String) {
        activity.showMessage(message)
    }
}
