package base

import android.app.Activity
import android.content.Intent

/**
 * Sends the driver back to the app's start, the login screen (the manifest's launcher activity),
 * in a new task: the screens open over an ended session are closed.
 */
class Router {

    fun open(activity: Activity) {
        val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName)
            ?: return activity.finish()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
        activity.finish()
    }
}
