package app

import com.priravik.driver.responses.LoginResponse

/** The login's state in this process: set when a newer login screen has stored the session. */
object AppState {

    /** the credentials and session data of the last login are stored */
    @JvmStatic
    var isLoginCompleted = false

    /** the last login's reply, in the old Auth reply's form, for the main screen (its "login" extra) */
    @JvmStatic
    var login: LoginResponse? = null
}
