package map

import resources.MapDrawables
import android.location.Location
import com.carto.ui.MapView

/** The point a point map shows (MapActivity's location mode): the map centres on it and marks it. */
class StateHolder : MarkerLayer() {
    private var location: Location? = null

    fun getLocation(): Location? = location

    fun setLocation(location: Location?) {
        this.location = location
        location?.let { setPosition(it.toMapPos()) }
    }

    override fun attach(mapView: MapView) {
        mapView.context?.let { add(BitmapUtils.markerStyle(it, MapDrawables.MARKER)) }
        super.attach(mapView)
    }
}
