package map

import com.carto.ui.MapView

/**
 * Something a map screen puts on its map (a layer, a marker, a listener): attached when the map
 * view is made, detached when it goes. MapSection and MapComponent are the same, under the names
 * the screens use for them.
 */
interface MapItem {
    fun attach(mapView: MapView)

    fun detach(mapView: MapView) {}
}

/** A map item of a point map (MapFragment's sections). */
interface MapSection : MapItem

/** A map item of the address search's map (BaseSearchFragment's components). */
interface MapComponent : MapItem
