package com.quararo.login.phone

import model.LoginResponse

/** What the phone login's host does next. */
sealed class LoginState {
    object ShowCallsign : LoginState()
    class OpenUrl(val url: String) : LoginState()

    /** the phone belongs to drivers of several organizations: the driver picks one */
    class ShowOrganizations(val phone: String, val data: LoginResponse) : LoginState()

    /** the server logged the driver in with the code */
    class LoginWithCode(val phone: String, val data: LoginResponse, val loginCode: String) : LoginState()

    object OpenNext : LoginState()
}
