package base

import android.app.Activity
import com.priravik.driver.ui.activities.MainActivity

/** Opens the screen that follows a login: the old main screen, with the login screen's extras. */
class NextScreenNavigator {

    fun open(activity: Activity, animate: Boolean) {
        activity.startActivity(MainActivity.createIntent(activity, activity.intent))
        if (!animate)
            activity.overridePendingTransition(0, 0)
    }
}
