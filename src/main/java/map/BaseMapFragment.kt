package map

import resources.MapDrawables
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import base.BaseFragment
import com.carto.ui.MapView
import com.priravik.driver.R

/**
 * A screen with a map (the point and panic maps): the map view of its layout (map_view, or the one
 * handed to attachMapView) gets the screen's items when the view is made, and loses them when it goes.
 */
abstract class BaseMapFragment(@LayoutRes layout: Int) : BaseFragment(layout) {

    private var mapView: MapView? = null
    private var attached: List<MapItem> = emptyList()
    private val state = MapState { mapView }

    /** what the screen puts on its map, above its sections */
    open fun getOverlayItems(): List<MapItem> = emptyList()

    /** the point map's sections */
    protected open fun getSections(): List<MapSection> = emptyList()

    fun attachMapView(view: MapView) {
        mapView = view
    }

    fun mapView(): MapView? = mapView

    fun mapState(): MapState = state

    /** the toolbar above the map (nothing here needs it) */
    fun setToolbarView(view: View?) {
    }

    /** Shows the map data's attribution in the view. */
    fun setupCopyright(view: TextView) {
        view.setText(R.string.map_copyright)
        view.visibility = View.VISIBLE
    }

    fun setCopyrightView(view: TextView) = setupCopyright(view)

    fun baseItem(): BaseLayer = BaseLayer(themes.ThemeColors.resolve(requireContext(), res.ThemeAttributes.mapColorAttr))

    fun locationItem(): LocationLayer = LocationLayer(BitmapUtils.markerStyle(requireContext(), MapDrawables.LOCATION))

    fun controlsItem(): ControlsLayer = ControlsLayer()

    fun getLocationSection(): MapSection = locationItem()

    /** the map's state: its background and starting zoom */
    fun getStatusSection(): MapSection = baseItem()

    /** the panel of the map's controls */
    fun getPanelSection(): MapSection = controlsItem()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val map = mapView ?: view.findViewById<MapView>(R.id.map_view)?.also { mapView = it } ?: return
        attached = getSections() + getOverlayItems()
        attached.forEach { it.attach(map) }
        savedInstanceState?.getBundle(KEY_MAP_STATE)?.let { state.restore(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (mapView != null) outState.putBundle(KEY_MAP_STATE, state.save())
    }

    override fun onDestroyView() {
        mapView?.let { map -> attached.forEach { it.detach(map) } }
        attached = emptyList()
        mapView = null
        super.onDestroyView()
    }

    private companion object {
        const val KEY_MAP_STATE = "map_state"
    }
}
