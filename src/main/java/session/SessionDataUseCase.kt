package session

import app.AppState

/**
 * Makes the session current in this process: its login reply is what the main screen is opened
 * with (its "login" extra), as after the old login.
 */
class SessionDataUseCase {

    operator fun invoke(data: SessionData) {
        AppState.login = data.login
    }
}
