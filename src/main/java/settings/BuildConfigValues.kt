package settings

/** Values the app is built with: this build offers no registration page. */
object BuildConfigValues {
    @JvmField
    val registrationUrl: String? = null
}
