package models

import java.util.concurrent.TimeUnit

/** A length of time, as the server gives it (the code's resend timer). */
data class TimeoutDuration(val value: Long, val unit: TimeUnit) {
    fun toMillis() = unit.toMillis(value)
}
