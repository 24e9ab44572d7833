package settings

import android.location.Location
import app.AppConstants

object AppSettings {
    /** where the address search's map starts: the driver's city centre; null when it is not known */
    val defaultLocation: Location?
        get() = if (AppConstants.DEFAULT_LATITUDE == 0.0 && AppConstants.DEFAULT_LONGITUDE == 0.0) null
        else Location("").apply {
            latitude = AppConstants.DEFAULT_LATITUDE
            longitude = AppConstants.DEFAULT_LONGITUDE
        }
}
