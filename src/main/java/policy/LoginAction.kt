package policy

import android.content.Context
import android.text.TextUtils
import androidx.annotation.StringRes
import com.quararo.login.callsign.LoginLinks

/** Makes the privacy policy's link of the login form: the privacy page that the callsign login links to. */
class LoginAction {

    fun format(context: Context, @StringRes linkText: Int): String =
        "<a href=\"" + TextUtils.htmlEncode(LoginLinks(context).terms().privacyUrl) + "\">" + TextUtils.htmlEncode(context.getString(linkText)) + "</a>"
}
