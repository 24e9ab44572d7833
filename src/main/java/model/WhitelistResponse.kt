package model

/** The server's reply to saving the destination whitelist (SetDestinationWhitelist): its message. */
class WhitelistResponse(@JvmField val m: String? = null) {
    fun getMessage(): String? = m
}
