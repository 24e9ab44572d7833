package map

import com.carto.ui.MapEventListener
import com.carto.ui.MapView

/** Tells its listener when the map's camera moves (the map view's event listener). */
class MapListener : MapComponent {
    private var onMapMoved: () -> Unit = {}

    fun setOnMapMovedListener(listener: () -> Unit) {
        onMapMoved = listener
    }

    override fun attach(mapView: MapView) {
        mapView.setMapEventListener(object : MapEventListener() {
            override fun onMapMoved() {
                // The SDK calls its listener off the main thread; the screens' callbacks run on it.
                mapView.post { onMapMoved.invoke() }
            }
        })
    }

    override fun detach(mapView: MapView) {
        mapView.setMapEventListener(null)
    }
}
