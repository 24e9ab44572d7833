package policy

import android.content.Context
import android.text.TextUtils
import androidx.annotation.StringRes

/** Makes the privacy policy's link of the login form: the policy page below the app's server. */
class LoginAction {

    fun format(context: Context, @StringRes linkText: Int): String {
        val prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
        val server = prefs.getString("server_url", null).takeUnless { TextUtils.isEmpty(it) }
            ?: context.getString(com.priravik.driver.R.string.server_url)
        return "<a href=\"" + TextUtils.htmlEncode(server + "policy") + "\">" + TextUtils.htmlEncode(context.getString(linkText)) + "</a>"
    }
}
