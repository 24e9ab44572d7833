package map

import android.location.Location
import android.os.Bundle
import com.carto.core.MapPos
import com.carto.ui.MapView

private const val KEY_LAT = "map_lat"
private const val KEY_LON = "map_lon"
private const val KEY_ZOOM = "map_zoom"

/** A map camera at the location and zoom, as MapState.restore takes it. */
fun createMapStateBundle(location: Location, zoom: Int): Bundle = Bundle().apply {
    putDouble(KEY_LAT, location.latitude)
    putDouble(KEY_LON, location.longitude)
    putFloat(KEY_ZOOM, zoom.toFloat())
}

/** The camera of a map screen's map: saved with the screen's state and restored from it. */
class MapState(private val mapView: () -> MapView?) {

    /** Moves the camera to the bundle's; an empty bundle leaves it. */
    fun restore(state: Bundle) {
        val map = mapView() ?: return
        if (!state.containsKey(KEY_LAT)) return
        map.setZoom(state.getFloat(KEY_ZOOM), 0f)
        map.setFocusPos(baseProjection.fromWgs84(MapPos(state.getDouble(KEY_LON), state.getDouble(KEY_LAT))), 0f)
    }

    fun save(): Bundle {
        val map = mapView() ?: return Bundle()
        val at = baseProjection.toWgs84(map.focusPos)
        return Bundle().apply {
            putDouble(KEY_LAT, at.y)
            putDouble(KEY_LON, at.x)
            putFloat(KEY_ZOOM, map.zoom)
        }
    }
}
