package mapcore

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * A map screen's camera: where the map looks (set at once, or moved over a time), and whether it
 * follows the driver's position (until the camera is moved elsewhere).
 */
open class BaseMapViewModel : ViewModel() {

    /** where the camera looks: a position, its zoom and bearing */
    data class MapCamera(val latitude: Double, val longitude: Double, val zoom: Double, val bearing: Double = 0.0)

    /** a camera move: over durationMs (0: at once) */
    data class CameraMove(val camera: MapCamera, val durationMs: Int)

    private val mutableCamera = MutableLiveData<CameraMove>()
    private val mutableFollows = MutableStateFlow(true)

    val camera: LiveData<CameraMove> = mutableCamera
    val followsUserLocation: StateFlow<Boolean> = mutableFollows

    fun setCamera(camera: MapCamera) {
        mutableCamera.value = CameraMove(camera, 0)
    }

    /** Moves the camera over durationMs; followUser tells whether it still follows the driver. */
    fun animateCamera(camera: MapCamera, durationMs: Int, followUser: Boolean) {
        mutableFollows.value = followUser
        mutableCamera.value = CameraMove(camera, durationMs)
    }

    /** The driver moved the map: it no longer follows their position. */
    open fun onMapInteraction() {
        mutableFollows.value = false
    }
}
