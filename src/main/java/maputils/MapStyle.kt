package maputils

import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style

/** Runs block with the map and its style once both are ready. */
fun MapView.onMapStyleReady(block: (MapLibreMap, Style) -> Unit) {
    getMapAsync { map -> map.getStyle { style -> block(map, style) } }
}
