package alarm

import com.carto.core.MapPos
import map.toMapPos

/** An alarm where it was last (GetPanic's reply) and its text for the driver. */
data class AlarmResponse(val latitude: Double, val longitude: Double, val description: String?) {

    /** its position on the map */
    fun toMapPos(): MapPos = android.location.Location("").also {
        it.latitude = latitude
        it.longitude = longitude
    }.toMapPos()
}
