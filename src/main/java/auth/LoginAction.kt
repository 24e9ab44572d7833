package auth

/** What the driver chose in the login options dialog (CallsignLoginActivity). */
sealed class LoginAction {
    /** log in again with the callsign and password in the fields */
    object Retry : LoginAction()

    /** type another callsign (the phone dialog) */
    object AnotherNumber : LoginAction()
}
