package session

/** How opening the session again ended: the new login, or the server's refusal (its message, if it gave one). */
sealed class RestartSessionResult {
    class Success(val login: com.priravik.driver.responses.LoginResponse) : RestartSessionResult()
    class Failure(val message: String?) : RestartSessionResult()
}
