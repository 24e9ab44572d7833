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
}
