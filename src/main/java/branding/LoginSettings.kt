package branding

import android.content.Context
import com.priravik.driver.R

/**
 * How the login screen is branded (resources login_logo_default and login_header_image): the app's
 * own logo or a brand's, and whether a header image stands over the form.
 */
class LoginSettings(context: Context) {

    class LogoOptions(val isDefault: Boolean)

    val logoOptions = LogoOptions(context.resources.getBoolean(R.bool.login_logo_default))

    val isHeaderImageEnabled: Boolean = context.resources.getBoolean(R.bool.login_header_image)
}
