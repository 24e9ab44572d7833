package map

import android.location.Location
import com.carto.core.MapPos
import com.carto.datasources.LocalVectorDataSource
import com.carto.layers.VectorLayer
import com.carto.projections.EPSG3857
import com.carto.styles.MarkerStyle
import com.carto.styles.MarkerStyleBuilder
import com.carto.ui.MapView
import com.carto.vectorelements.Marker

/** The projection the maps are in (the SDK's base projection). */
internal val baseProjection = EPSG3857()

/** The position on the map (base projection) of a WGS84 location. */
fun Location.toMapPos(): MapPos = baseProjection.fromWgs84(MapPos(longitude, latitude))

/**
 * One marker on its own layer: shown once it has a position and a style. The first position it
 * gets also centres the map on it.
 */
open class MarkerLayer : MapSection, MapComponent {
    private val source = LocalVectorDataSource(baseProjection)
    private val layer = VectorLayer(source)
    private var style: MarkerStyle? = null
    private var marker: Marker? = null
    private var mapView: MapView? = null
    private var centred = false

    /** the marker's look */
    fun add(style: MarkerStyle) {
        this.style = style
        marker?.style = style
        show()
    }

    fun setPosition(position: MapPos) {
        marker?.let { it.pos = position } ?: run { marker = Marker(position, style ?: MarkerStyleBuilder().buildStyle()) }
        show()
    }

    fun getPosition(): MapPos? = marker?.pos

    private fun show() {
        val map = mapView ?: return
        val marker = marker ?: return
        if (source.all.isEmpty()) source.add(marker)
        if (!centred) {
            centred = true
            map.setFocusPos(marker.pos, 0f)
        }
    }

    override fun attach(mapView: MapView) {
        this.mapView = mapView
        mapView.layers.add(layer)
        show()
    }

    override fun detach(mapView: MapView) {
        mapView.layers.remove(layer)
        this.mapView = null
    }
}

/** The driver's own position (the old app's last location) as a marker; not shown while disabled. */
class LocationLayer(private val style: MarkerStyle?) : MarkerLayer() {
    private var enabled = true

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun attach(mapView: MapView) {
        if (!enabled) return
        super.attach(mapView)
        style?.let { add(it) }
        app.LocationHolder.lastLocation?.let { setPosition(it.toMapPos()) }
    }

    override fun detach(mapView: MapView) {
        super.detach(mapView)
    }
}

/**
 * The map's background: its colour where no tiles are drawn and the zoom it starts at (the SDK
 * starts with the whole world).
 */
class BaseLayer(private val color: Int) : MapSection, MapComponent {
    override fun attach(mapView: MapView) {
        mapView.options.clearColor = com.carto.graphics.Color(color)
        if (mapView.zoom < MIN_ZOOM) mapView.setZoom(MIN_ZOOM, 0f)
    }

    companion object {
        const val MIN_ZOOM = 10f
    }
}

/** The map's controls: dragging moves it. */
class ControlsLayer : MapSection, MapComponent {
    override fun attach(mapView: MapView) {
        mapView.isClickable = true
    }

    override fun detach(mapView: MapView) {
        mapView.isClickable = false
    }
}
