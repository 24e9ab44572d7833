package util

import common.MapAvailability

/** The point map (MapActivity's location mode) opens where the app's maps can be shown. */
object Features {
    @JvmStatic
    fun isAvailable(): Boolean = MapAvailability.isAvailable()
}
