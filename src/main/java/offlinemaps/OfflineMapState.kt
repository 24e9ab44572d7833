package offlinemaps

/**
 * Where an offline map file (citymaps.OfflineMap) stands on the device. A map starts Idle:
 * not downloaded, not being updated.
 */
sealed class OfflineMapState {
    abstract fun isReady(): Boolean
    abstract fun hasUpdate(): Boolean
    abstract fun isUpdating(): Boolean
    abstract fun isPaused(): Boolean

    object Idle : OfflineMapState() {
        override fun isReady() = false
        override fun hasUpdate() = false
        override fun isUpdating() = false
        override fun isPaused() = false
        override fun toString() = "Idle"
    }

    /** on the device, as the server offers it */
    object Ready : OfflineMapState() {
        override fun isReady() = true
        override fun hasUpdate() = false
        override fun isUpdating() = false
        override fun isPaused() = false
        override fun toString() = "Ready"
    }

    /** on the device, but the server offers another file (its size differs) */
    object Outdated : OfflineMapState() {
        override fun isReady() = false
        override fun hasUpdate() = true
        override fun isUpdating() = false
        override fun isPaused() = false
        override fun toString() = "Outdated"
    }

    /** being downloaded: bytes of size so far */
    data class Downloading(val bytes: Long, val size: Long) : OfflineMapState() {
        override fun isReady() = false
        override fun hasUpdate() = false
        override fun isUpdating() = true
        override fun isPaused() = false

        /** 0..100 */
        fun percent(): Int = if (size <= 0) 0 else (bytes * 100 / size).toInt()
    }
}
