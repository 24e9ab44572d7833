package usecase

import models.TimeoutDuration

/** Keeps the resend timer the server gave with the last code, for the code screen's resends. */
class LoginServerTimeSetter {

    operator fun invoke(timeout: TimeoutDuration) {
        resendTimeout = timeout
    }

    companion object {
        @Volatile
        var resendTimeout: TimeoutDuration? = null
            private set
    }
}
