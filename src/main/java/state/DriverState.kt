package state

/** What the app knows of the logged-in driver beyond the old app's ApplicationContext: the profile's photo (DriverProfile). */
object DriverState {

    data class Photo(val sourceUrl: String?, val previewUrl: String?, val isValid: Boolean)

    @Volatile
    var photo: Photo? = null
}
