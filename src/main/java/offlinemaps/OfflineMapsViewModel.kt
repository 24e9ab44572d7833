/*
 * Loads the offered maps once when created, sorts them, attaches each map's state and region
 * header, and keeps the full list in `all`. Every change of the shown rows goes through `show`,
 * which filters `all` by the trimmed query and hides the header row while searching. A download
 * tap picks a storage directly when there is one, or through `storageChoice` when there are
 * several. `download` checks free space, posts a `Downloading` state each time the whole percent
 * changes, and ends in `Ready`, or in the state re-read from the repository after a broken file or
 * an `IOException`. Each state change goes through `changed`, which posts the row's adapter
 * position.
 */
package offlinemaps

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priravik.driver.R
import com.priravik.remote.dto.citymaps.OfflineMap
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import livedata.SingleLiveEvent
import mapmodels.MapAction
import storage.StorageDirectory

/**
 * The offline city maps screen (OfflineMapsFragment): the maps the server offers, grouped by
 * region (the first of a region carries a header), each with its state on the device; a map is
 * downloaded to the storage the driver picks, with its progress, or deleted. Search filters by
 * name and region.
 */
class OfflineMapsViewModel(private val application: Application, private val repository: OfflineMapsRepository) : ViewModel() {

    /**
     * Replaced only by a successful `load`, after states and headers are set; search never changes
     * it, only filters it.
     */
    private var all: List<OfflineMap> = emptyList()
    /**
     * Always trimmed; empty means no filter.
     */
    private var query = ""
    /**
     * True from search expand to collapse; while true the header row is hidden.
     */
    private var searching = false

    private val maps = MutableLiveData<List<OfflineMap>>()
    private val loading = MutableLiveData(false)
    private val searchAvailable = MutableLiveData(false)
    private val headerVisible = MutableLiveData(false)
    private val errors = SingleLiveEvent<Throwable>()
    private val scrollToTop = SingleLiveEvent<Unit>()
    private val changedPosition = SingleLiveEvent<Int>()
    private val messages = SingleLiveEvent<String>()
    private val storageChoice = SingleLiveEvent<Pair<OfflineMap, List<StorageDirectory>>>()
    private val deleteRequests = SingleLiveEvent<OfflineMap>()
    private val clearMapsDialog = SingleLiveEvent<Unit>()

    fun maps(): LiveData<List<OfflineMap>> = maps
    fun loading(): LiveData<Boolean> = loading
    fun searchAvailable(): LiveData<Boolean> = searchAvailable
    fun headerVisible(): LiveData<Boolean> = headerVisible
    fun errors(): LiveData<Throwable> = errors
    fun scrollToTop(): LiveData<Unit> = scrollToTop

    /** the adapter position of a row whose map changed (the header, when shown, is position 0) */
    fun changedPosition(): LiveData<Int> = changedPosition
    fun messages(): LiveData<String> = messages
    fun storageChoice(): LiveData<Pair<OfflineMap, List<StorageDirectory>>> = storageChoice
    fun deleteRequests(): LiveData<OfflineMap> = deleteRequests

    /** the storage picked has too little free space for the map */
    fun clearMapsDialog(): LiveData<Unit> = clearMapsDialog

    init {
        // Runs once per view model; nothing here loads again.
        load()
    }

    private fun load() {
        // Set before the coroutine starts; the `finally` clears it on success, failure and
        // cancellation alike.
        loading.value = true
        viewModelScope.launch {
            try {
                // Sorting by region, then name, puts a region's maps next to each other, which the
                // header step relies on: (B, a), (A, z), (A, b) becomes (A, b), (A, z), (B, a).
                val offered = repository.maps().sortedWith(compareBy({ it.regionName }, { it.name }))
                withContext(Dispatchers.IO) {
                    // The storages are read once and used for every map's state.
                    val storages = repository.storages()
                    offered.forEach { it.state = repository.state(it, storages) }
                }
                // Index 0 always gets a header; in the example above, (A, b) and (B, a) get one
                // and (A, z) none.
                offered.forEachIndexed { i, map ->
                    map.header = if (i == 0 || offered[i - 1].regionName != map.regionName) OfflineMapHeader() else null
                }
                all = offered
                searchAvailable.value = offered.isNotEmpty()
                show()
            } catch (e: OfflineMapsRepository.RefusedException) {
                messages.setValue(e.text)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                errors.setValue(e)
            } finally {
                loading.value = false
            }
        }
    }

    private fun shown(): List<OfflineMap> = if (query.isEmpty()) all else all.filter { it.match(query) }

    private fun show() {
        // No header while searching or when there are no maps.
        headerVisible.value = !searching && all.isNotEmpty()
        maps.value = shown()
    }

    fun onSearchExpanded(query: String) {
        // Set before `search` so that `show` already hides the header.
        searching = true
        search(query)
    }

    fun onSearchCollapsed() {
        searching = false
        search("")
    }

    fun search(query: String) {
        // A query of only spaces becomes empty and shows the whole list.
        this.query = query.trim()
        show()
        scrollToTop.setValue(Unit)
    }

    fun onItemClick(action: MapAction) {
        when (action) {
            is MapAction.Download -> {
                // A tap on a map that is updating does nothing.
                if (action.map.state.isUpdating())
                    return
                val storages = repository.storages()
                // No storage: a message; one: download at once; more: the map and every storage
                // are handed to the observer to choose from.
                when (storages.size) {
                    0 -> messages.setValue(application.getString(R.string.maps_no_storage))
                    1 -> download(action.map, storages[0])
                    else -> storageChoice.setValue(action.map to storages)
                }
            }
            is MapAction.Delete -> deleteRequests.setValue(action.map)
        }
    }

    fun download(map: OfflineMap, storage: StorageDirectory) {
        if (map.state.isUpdating())
            return
        // Too little usable space opens the clear-maps dialog and nothing is downloaded.
        if (storage.directory.usableSpace < map.size) {
            clearMapsDialog.setValue(Unit)
            return
        }
        // Bytes 0 lets this state through `changed`'s guard whatever the map's current state.
        changed(map, OfflineMapState.Downloading(0, map.size))
        viewModelScope.launch {
            try {
                // The last percent posted; it starts at 0, matching the state just set.
                var shown = 0
                repository.download(map, storage) { bytes ->
                    val progress = OfflineMapState.Downloading(bytes, map.size)
                    // the row is shown again each percent
                    if (progress.percent() != shown) {
                        shown = progress.percent()
                        // Posted through a new coroutine in `viewModelScope`, which runs on the
                        // main dispatcher, so the LiveData is set there.
                        viewModelScope.launch { changed(map, progress) }
                    }
                }
                changed(map, OfflineMapState.Ready)
            } catch (e: CancellationException) {
                throw e
            } catch (e: OfflineMapsRepository.BrokenFileException) {
                // After a failure, the row shows whatever state the repository now reports for the
                // map.
                changed(map, withContext(Dispatchers.IO) { repository.state(map) })
                messages.setValue(application.getString(R.string.map_broken))
            } catch (e: IOException) {
                changed(map, withContext(Dispatchers.IO) { repository.state(map) })
                errors.setValue(e)
            }
        }
    }

    fun delete(map: OfflineMap) {
        viewModelScope.launch {
            // The state is re-read whether or not the delete succeeded, so the row matches
            // storage.
            val deleted = withContext(Dispatchers.IO) { repository.delete(map) }
            changed(map, withContext(Dispatchers.IO) { repository.state(map) })
            if (!deleted)
                messages.setValue(application.getString(R.string.map_not_deleted))
        }
    }

    /** The map's new state; its row is shown again. A late progress does not undo the end of its download. */
    private fun changed(map: OfflineMap, state: OfflineMapState) {
        // Example: after `Ready`, a queued 99% progress has bytes > 0 and finds the map not
        // updating, so it is dropped.
        if (state is OfflineMapState.Downloading && !map.state.isUpdating() && state.bytes > 0)
            return
        map.state = state
        // A map filtered out by the search has index -1: its state is stored, but no position is
        // posted.
        val index = maps.value.orEmpty().indexOf(map)
        if (index >= 0)
            // Example: the third shown map (index 2) with the header visible is adapter position
            // 3.
            changedPosition.setValue(index + if (headerVisible.value == true) 1 else 0)
    }
}
