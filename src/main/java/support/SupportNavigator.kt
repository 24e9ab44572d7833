package support

import android.app.Activity
import android.content.Intent

/** Where the support screen's rows lead. */
class SupportNavigator {

    /** The feedback to the support service: its topics (com.quararo.feedback.types.FeedbackTypesFragment). */
    fun openScreen(activity: Activity) {
        activity.startActivity(Intent(activity, feedback.FeedbackActivity::class.java))
    }

    /** A page inside the app (the old app's WebViewActivity, which shows no title of its own). */
    fun openLink(activity: Activity, link: String, title: String) = navigation.Navigator().openWebPage(activity, link, title)
}
