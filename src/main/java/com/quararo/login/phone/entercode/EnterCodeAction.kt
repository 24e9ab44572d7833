package com.quararo.login.phone.entercode

/** What the code screen does next. */
sealed class EnterCodeAction {
    /** the server accepted the code: log in with it */
    class Confirmed(val phone: String, val code: String) : EnterCodeAction()

    /** a new code was sent; another may be asked for at endTime (ms since the epoch) */
    class CodeSent(val phone: String, val endTime: Long) : EnterCodeAction()
}
