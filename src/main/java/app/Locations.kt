package app

import android.location.Location
import com.priravik.driver.app.ApplicationContext
import com.priravik.driver.app.DriverApplication

/** The driver's last known position (the old app's DriverApplication.lastLocation); null when none. */
object AppLocation {
    val lastLocation: Location?
        get() = DriverApplication.lastLocation
}

/** The same position, under the name the gas stations' map uses. */
object LocationHolder {
    val lastLocation: Location?
        get() = AppLocation.lastLocation

    /** the same, as the newer chat screen reads it (com.quararo.chat_list.ChatFragment) */
    @JvmStatic
    val lastKnown: Location?
        get() = AppLocation.lastLocation
}

/** Where a map starts when the driver's position is not known: the centre of the driver's city (the login's). */
object AppConstants {
    val DEFAULT_LATITUDE: Double
        get() = ApplicationContext.cityLat

    val DEFAULT_LONGITUDE: Double
        get() = ApplicationContext.cityLon
}
