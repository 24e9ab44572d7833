package routing

import android.content.Context

/** Opens a page inside the app (the old app's WebViewActivity, which shows no title of its own). */
class Navigator {
    fun open(context: Context, url: String, title: String) = navigation.Navigator().openWebPage(context, url, title)
}
