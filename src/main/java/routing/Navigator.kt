package routing

import android.content.Context
import android.content.Intent
import com.priravik.driver.ui.activities.WebViewActivity

/** Opens a page inside the app (the old app's WebViewActivity, which shows no title of its own). */
class Navigator {
    fun open(context: Context, url: String, @Suppress("UNUSED_PARAMETER") title: String) {
        context.startActivity(Intent(context, WebViewActivity::class.java).putExtra("web_url", url))
    }
}
