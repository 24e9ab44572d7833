package session

import com.priravik.driver.responses.LoginResponse

/** A session the server opened: its token and its settings, as the old Auth reply has them. */
class SessionData(val token: String?, val login: LoginResponse)
