package common

/**
 * Whether the app's maps can be shown. The map SDK is the stand-in of stubs/lib here, which runs
 * wherever the app runs.
 */
object MapAvailability {
    @JvmStatic
    fun isAvailable(): Boolean = true
}
