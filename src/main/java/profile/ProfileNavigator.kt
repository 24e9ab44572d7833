package profile

import android.app.Activity
import extensions.openUrl

/** Where the profile's links lead: a link in the browser, a page of the server in the old app's WebViewActivity. */
class ProfileNavigator {

    fun openLink(activity: Activity, url: String, @Suppress("UNUSED_PARAMETER") title: String) = activity.openUrl(url)

    fun openWebPage(activity: Activity, url: String, title: String) = navigation.Navigator().openWebPage(activity, url, title)
}
