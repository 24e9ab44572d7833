package app

/**
 * Whether the login code can be read from an SMS (Google's SMS Retriever API). Its library
 * (play-services-auth-api-phone) is not in this build, so the code is always typed by hand.
 */
object SmsSupport {

    @JvmStatic
    fun isAvailable(): Boolean = false
}
