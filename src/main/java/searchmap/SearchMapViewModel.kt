package searchmap

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import com.priravik.remote.dto.WaypointResponse
import search.AddressRepository
import search.AddressSearchViewModel

/** The map search's results: the same search as the list's; the addresses under the map's centre or found by text. */
class SearchMapViewModel(repository: AddressRepository, prefs: SharedPreferences) : AddressSearchViewModel(repository, prefs) {
    val addresses: LiveData<List<WaypointResponse>> get() = waypoints
}
