/*
 * Gives a screen its MapLibre map and lets a view model drive the camera. Once the view is made,
 * the map gets an empty style, and each camera move the view model publishes becomes a MapLibre
 * camera update. On a fresh start, while following the driver, the last known location is sent
 * through the view model, so that same observer moves the map.
 */
package mapcore

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import base.BaseFragment
import com.priravik.driver.R
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style

/**
 * A screen with a MapLibre map (the layout's v_map): its style is loaded when the view is made,
 * and the camera follows the view model's (at first the driver's position, where it is known).
 */
abstract class BaseMapFragment(@LayoutRes layout: Int) : BaseFragment(layout) {

    abstract val viewModel: BaseMapViewModel

    /** the map view of the layout */
    class MapBinding(val vMap: MapView)

    private var binding: MapBinding? = null

    /**
     * Cached until onDestroyView clears it; requireView throws if this is read while there is no
     * view.
     */
    val mapBinding: MapBinding
        get() = binding ?: MapBinding(requireView().findViewById(R.id.v_map)).also { binding = it }

    val mapImages: MapImages by lazy { MapImages(requireContext()) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mapBinding.vMap.getMapAsync { map -> map.setStyle(Style.Builder()) }
        viewModel.camera.observe(viewLifecycleOwner) { move ->
            mapBinding.vMap.getMapAsync { map ->
                val update = CameraUpdateFactory.newCameraPosition(
                    CameraPosition.Builder()
                        .target(LatLng(move.camera.latitude, move.camera.longitude))
                        .zoom(move.camera.zoom)
                        .bearing(move.camera.bearing)
                        .build()
                )
                // A move with durationMs 0 jumps at once; 500 animates over half a second.
                if (move.durationMs > 0) map.animateCamera(update, move.durationMs) else map.moveCamera(update)
            }
        }
        // Skipped when restoring saved state, so a restored camera is not replaced.
        if (savedInstanceState == null && viewModel.followsUserLocation.value) {
            app.LocationHolder.lastLocation?.let {
                viewModel.animateCamera(BaseMapViewModel.MapCamera(it.latitude, it.longitude, USER_ZOOM), 0, true)
            }
        }
    }

    override fun onDestroyView() {
        // Cleared so that a new view looks up its own v_map.
        binding = null
        super.onDestroyView()
    }

    private companion object {
        const val USER_ZOOM = 14.0
    }
}
