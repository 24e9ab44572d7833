/*
 * Wraps Timber: each call sets the tag again just before logging, because a Timber tag holds only
 * for the next log call.
 */
package logging

import timber.log.Timber

/** Logging through Timber under a tag: Logger.tag("TAG").debug("..."). */
class Logger private constructor(private val tag: String) {

    fun debug(message: String) {
        Timber.tag(tag).d(message)
    }

    fun error(e: Throwable, message: String) {
        Timber.tag(tag).e(e, message)
    }

    companion object {
        @JvmStatic
        fun tag(tag: String): Logger = Logger(tag)
    }
}
