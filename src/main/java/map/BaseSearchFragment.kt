package map

import resources.MapDrawables
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.carto.ui.MapView

/** The address search's map screen: a map screen whose items are its components. */
abstract class BaseSearchFragment(@LayoutRes layout: Int) : BaseMapFragment(layout) {

    abstract fun createMapComponents(): List<MapComponent>

    override fun getOverlayItems(): List<MapItem> = createMapComponents()

    fun bindMapView(view: MapView) = attachMapView(view)

    fun bindCopyright(view: TextView) = setupCopyright(view)

    fun locationComponent(): LocationLayer = LocationLayer(BitmapUtils.markerStyle(requireContext(), MapDrawables.LOCATION))

    fun baseLayerComponent(): MapComponent = BaseLayer(themes.ThemeColors.resolve(requireContext(), res.ThemeAttributes.mapColorAttr))

    fun controlsComponent(): MapComponent = ControlsLayer()
}
