/*
 * Reads the target point from the navigation arguments, loads the offered navigators once when
 * created, and turns a pick into a navigator-and-point event. The save flag, set through
 * setSaveChecked and true at the start, decides at the moment of the pick whether selectNavigator
 * stores the choice in the repository.
 */
package com.quararo.navigator

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priravik.remote.dto.Navigator
import geo.GeoPoint
import kotlinx.coroutines.launch
import livedata.SingleLiveEvent

/** The navigation apps the server offers for the point of the arguments; the one picked opens it, and is kept if asked. */
class NavigatorViewModel(private val repository: NavigatorsRepository, handle: SavedStateHandle) : ViewModel() {

    /**
     * The argument latitude and longitude are converted to Double once, so the point stays fixed
     * for the view model's life.
     */
    private val location = PickNavigatorFragmentArgs.fromSavedStateHandle(handle)
        .let { GeoPoint(it.latitude.toDouble(), it.longitude.toDouble()) }
    private var save = true

    private val navigatorList = MutableLiveData<List<Navigator>>()
    val navigators: LiveData<List<Navigator>> get() = navigatorList
    val saveEnabled = SingleLiveEvent<Boolean>()
    val error = SingleLiveEvent<Throwable>()
    val navigateEvents = SingleLiveEvent<Pair<Navigator, GeoPoint>>()

    init {
        viewModelScope.launch {
            try {
                navigatorList.value = repository.navigators()
            } catch (e: Exception) {
                error.value = e
            }
        }
    }

    fun setSaveChecked(checked: Boolean) {
        save = checked
    }

    fun selectNavigator(navigator: Navigator) {
        if (save) repository.saveNavigator(navigator)
        navigateEvents.value = navigator to location
        // saveEnabled repeats the flag after the navigate event, so an observer can tell whether
        // the choice was kept.
        saveEnabled.value = save
    }

    class Factory(private val repository: NavigatorsRepository) {
        fun create(handle: SavedStateHandle) = NavigatorViewModel(repository, handle)
    }
}
