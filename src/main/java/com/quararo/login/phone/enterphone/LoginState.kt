package com.quararo.login.phone.enterphone

import auth.SendCodeResult

/** What the phone screen does next. */
sealed class LoginState {
    /** a code was sent: on to entering it */
    class Confirmation(val code: SendCodeResult) : LoginState()

    /** log in with a callsign instead */
    object Loading : LoginState()

    /** open a page (the privacy policy, the registration) */
    class Url(val extra: String) : LoginState()

    /** the login failed */
    class Error(val result: String?, val exception: Exception) : LoginState()
}
