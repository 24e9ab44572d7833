package time

/** The time now, in milliseconds since the epoch (the accept button stamps its request with it). */
fun interface Clock {
    fun now(): Long

    companion object {
        /** the device's clock */
        @JvmField
        val SYSTEM = Clock { System.currentTimeMillis() }
    }
}
