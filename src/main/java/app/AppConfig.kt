package app

/** Settings of the build. */
object AppConfig {

    /**
     * The help page the login screen's help button opens; none (the button hidden) while empty.
     * The login screen sets it to its server's help page (BaseLoginActivity).
     */
    @JvmField
    var helpUrl: String? = null

    /** where a map starts when the driver's position is not known (AppConstants) */
    val DEFAULT_LATITUDE: Double
        get() = AppConstants.DEFAULT_LATITUDE

    val DEFAULT_LONGITUDE: Double
        get() = AppConstants.DEFAULT_LONGITUDE
}
