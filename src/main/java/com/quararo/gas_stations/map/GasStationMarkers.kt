/*
 * Keeps the last State and draws it as MapLibre markers once a map is attached. update stores the
 * state first, so a state given before attach is drawn by attach. Each redraw removes every marker
 * added here and adds one per station, with the uid in the title and the image key in the snippet.
 * onDestroy forgets the map but keeps the state.
 */
package com.quararo.gas_stations.map

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.priravik.driver.R
import com.quararo.gas_stations.logic.GasStation
import mapcore.MapImages
import org.maplibre.android.annotations.IconFactory
import org.maplibre.android.annotations.Marker
import org.maplibre.android.annotations.MarkerOptions
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap

/**
 * The stations' markers on the map (the selected one with its own image); a tap on one selects it
 * (onSelect with its uid). They go with the view (a lifecycle observer of it).
 */
class GasStationMarkers(context: Context, private val onSelect: (String) -> Unit) : DefaultLifecycleObserver {

    /** the stations in the list and the selected one's uid ("" none) */
    data class State(val stations: List<GasStation>, val selectedUid: String)

    val images: Map<String, Bitmap> = mapOf(
        STATION to MapImages.drawableBitmap(context, R.drawable.ic_location_point),
        SELECTED to MapImages.drawableBitmap(context, R.drawable.map_marker),
    )

    private val icons = images.mapValues { IconFactory.getInstance(context).fromBitmap(it.value) }

    private var map: MapLibreMap? = null
    private var state: State? = null
    private val markers = ArrayList<Marker>()

    fun attach(map: MapLibreMap) {
        this.map = map
        // The title holds the station's uid, so a tap hands that uid to onSelect. Returning true
        // marks the click as consumed.
        map.setOnMarkerClickListener { marker ->
            marker.title?.let(onSelect)
            true
        }
        state?.let { update(it) }
    }

    fun update(state: State) {
        this.state = state
        val map = map ?: return
        // Only the markers this class added are removed; others on the map stay.
        markers.forEach { map.removeMarker(it) }
        markers.clear()
        for (station in state.stations) {
            val kind = if (station.uid == state.selectedUid) SELECTED else STATION
            // kind is always one of the two keys of images, so getValue finds an icon.
            markers += map.addMarker(MarkerOptions()
                .position(LatLng(station.location.latitude, station.location.longitude))
                .title(station.uid)
                .snippet(kind)
                .icon(icons.getValue(kind)))
        }
    }

    fun clear() {
        // The state becomes empty rather than null, so a later attach draws no stations.
        update(State(emptyList(), ""))
    }

    override fun onDestroy(owner: LifecycleOwner) {
        map?.let { map -> markers.forEach { map.removeMarker(it) } }
        markers.clear()
        map = null
    }

    private companion object {
        const val STATION = "gas_station"
        const val SELECTED = "gas_station_selected"
    }
}
