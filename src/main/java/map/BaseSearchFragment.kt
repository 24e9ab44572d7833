package map

import android.widget.TextView
import androidx.annotation.LayoutRes
import com.carto.ui.MapView

/** The address search's map screen: a map screen whose items are its components. */
abstract class BaseSearchFragment(@LayoutRes layout: Int) : BaseMapFragment(layout) {

    abstract fun createMapComponents(): List<MapComponent>

    override fun getOverlayItems(): List<MapItem> = createMapComponents()

    fun bindMapView(view: MapView) = attachMapView(view)

    fun bindCopyright(view: TextView) = setupCopyright(view)

    fun locationComponent(): LocationLayer = locationItem()

    fun baseLayerComponent(): MapComponent = baseItem()

    fun controlsComponent(): MapComponent = controlsItem()
}
