package auth

/**
 * A code was sent to the phone: the resend timer's length (s), the id of the code the server keeps,
 * and when (ms since the epoch) another code may be asked for.
 */
class SendCodeResult(val timeoutSeconds: Long, val sid: String, val resendLimit: Long)
