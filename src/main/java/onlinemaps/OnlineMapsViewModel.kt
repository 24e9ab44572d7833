package onlinemaps

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import citymaps.OnlineMapItem
import com.priravik.driver.app.DriverApplication
import com.priravik.driver.app.Preferences
import com.priravik.driver.util.maps.tilesources.TileSource
import livedata.SingleLiveEvent

/**
 * The online map sources (the old app's DriverApplication.TILE_SOURCES) with the one in use,
 * picked as the old maps screen picks it: Preferences.setOnlineMapsSource, which also turns the
 * offline maps off.
 */
class OnlineMapsViewModel(private val application: Application) : ViewModel() {

    private val list = MutableLiveData(items())

    val items: LiveData<List<OnlineMapItem>> = list

    val error = SingleLiveEvent<Throwable?>()

    /** a source was picked: the maps the app shows have changed */
    val mapsChanged = SingleLiveEvent<Unit>()

    private fun items(): List<OnlineMapItem> {
        if (DriverApplication.TILE_SOURCES == null)
            DriverApplication.resetTileSources()
        val current = TileSource.fromString(Preferences.onlineMapsSource)
        return DriverApplication.TILE_SOURCES.mapIndexed { position, source ->
            // as the old screen shows it: the day and night Nokia maps both mark "nokia"
            val selected = source.type == current
                    || source.toString() == "nokia" && (current == TileSource.TYPE_NOKIA_DAY || current == TileSource.TYPE_NOKIA_NIGHT)
                    || position == 0 && Preferences.onlineMapsSource == null
            OnlineMapItem(source.toString(), source.toString(application), selected)
        }
    }

    fun onItemClick(item: OnlineMapItem) {
        try {
            Preferences.setOnlineMapsSource(application, item.id)
        } catch (e: RuntimeException) {
            error.setValue(e)
            return
        }
        list.value = items()
        mapsChanged.setValue(Unit)
    }
}
