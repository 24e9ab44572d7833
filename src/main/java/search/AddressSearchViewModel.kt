package search

import android.content.SharedPreferences
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priravik.remote.dto.WaypointResponse
import common.launchSafely
import kotlinx.coroutines.Job

/**
 * The address search's results: by text in a city, or near a place. A new search drops the one
 * still running, so only the last one's results (or error) come.
 */
open class AddressSearchViewModel(private val repository: AddressRepository, prefs: SharedPreferences) : ViewModel() {

    private val mutableWaypoints = MutableLiveData<List<WaypointResponse>>()
    private val mutableError = MutableLiveData<Throwable>()
    private var search: Job? = null

    val waypoints: LiveData<List<WaypointResponse>> = mutableWaypoints
    val error: LiveData<Throwable> = mutableError

    /** the driver's city (the old app's "cityid" preference), where a search by text looks first */
    val homeCityId: LiveData<Int> = MutableLiveData(prefs.getString("cityid", null)?.toIntOrNull() ?: 0)

    fun searchByQuery(cityId: Int, query: String) = run { repository.search(cityId, query.trim()) }

    fun searchByLocation(location: Location) = run { repository.near(location) }

    private fun run(block: suspend () -> List<WaypointResponse>) {
        search?.cancel()
        search = viewModelScope.launchSafely({ mutableError.value = it }) {
            mutableWaypoints.value = block()
        }
    }
}
