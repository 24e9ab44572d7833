/*
 * An address-search screen: the search bar passes each query to the view model, which searches by
 * text within the chosen city, or by location when the query is blank, and the list shows the
 * waypoints it returns. Tapping a final waypoint sends it to the host activity under the request
 * key from the arguments, a street starts a narrower search, and a city only sets the bar's city.
 * The progress bar is shown when a search starts and hidden when waypoints or an error arrive.
 */
package com.quararo.address_search

import android.location.Location
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.AppConstants
import app.AppLocation
import base.BaseFragment
import com.priravik.remote.dto.WaypointResponse
import com.priravik.remote.dto.WaypointType
import com.priravik.screen.address_search_impl.R
import com.priravik.screen.address_search_impl.databinding.FragmentSearchNonmapBinding
import errors.ErrorDialogs
import errors.ErrorMessages
import javax.inject.Inject
import javax.inject.Provider
import search.AddressSearchViewModel
import search.SearchResultReceiver
import viewbinding.viewBinding

class AddressSearchFragment : BaseFragment(R.layout.fragment_search_nonmap) {

    private val binding by viewBinding { FragmentSearchNonmapBinding.bind(requireView()) }
    private val searchBarView: SearchBarView get() = binding.addressSearchView
    private val searchListView: SearchListView get() = binding.searchListView

    @Inject lateinit var viewModelProvider: Provider<AddressSearchViewModel>
    private val viewModel by viewModels<AddressSearchViewModel> {
        // The view model always comes from the injected provider; the creation extras are not used.
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
                viewModelProvider.get() as T
        }
    }

    /**
     * Recomputed on each read, falling back in order: the city location from the arguments, the
     * app's last known location, then a new Location set to the default coordinates.
     */
    private val initialLocation: Location
        get() = AddressSearchFragmentArgs.fromBundle(requireArguments()).cityData?.location
            ?: AppLocation.lastLocation
            ?: Location("").apply {
                longitude = AppConstants.DEFAULT_LONGITUDE
                latitude = AppConstants.DEFAULT_LATITUDE
            }

    private fun deliverResult(result: WaypointResponse) {
        val activity = this.activity
        // If the host activity does not implement SearchResultReceiver, the selection is dropped
        // with no feedback.
        if (activity !is SearchResultReceiver) return
        activity.onResult(SearchResultRoute.fromBundle(requireArguments()).requestKey, result)
    }

    private fun searchByString(query: String) {
        // Returns early when there is no view, since the binding reads requireView().
        if (view == null) return
        searchBarView.setProgressBarVisible(true)
        if (query.isNotBlank()) {
            val cityId = searchBarView.getCityId()
            viewModel.searchByQuery(cityId, query)
        } else {
            val cityData = searchBarView.getCityData()
            // For a blank query, the search is centred on the bar's selected city, or on
            // initialLocation when no city is set.
            val initialLocation = cityData?.location ?: initialLocation
            viewModel.searchByLocation(initialLocation)
        }
    }

    private fun selectAddress(item: WaypointResponse) {
        when (item.type) {
            WaypointType.ENDPOINT,
            WaypointType.LAT_LON,
            WaypointType.INTERCITY_ENDPOINT -> {
                deliverResult(item)
            }
            // Sets the street as the bar's city data and runs its query again, so the next list
            // refines that street.
            WaypointType.STREET -> {
                searchBarView.setCityData(item)
                searchBarView.setQueryString(item.query)
                searchBarView.submitQuery()
            }
            // A city only narrows later searches and starts none itself.
            WaypointType.CITY -> {
                searchBarView.setCityData(item)
            }
            else -> {}
        }
    }

    /** Called when the initial view state has been created. */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val args = AddressSearchFragmentArgs.fromBundle(requireArguments())
        val initialLocation = initialLocation

        searchBarView.setOnBackPressed(activity!!::onBackPressed)
        searchBarView.setOnRequest { query -> searchByString(query) }
        searchListView.setOnItemClick { item -> selectAddress(item) }

        args.cityData?.let { searchBarView.setCityData(it) }
        // Searches once on creation; LiveData hands the latest value to the observers below when
        // they attach.
        viewModel.searchByLocation(initialLocation)

        // The progress bar is hidden even when no message is built for the exception.
        viewModel.error.observe(viewLifecycleOwner) {
            ErrorMessages.fromException(requireContext(), it!!)?.let {
                ErrorDialogs.show(this, it)
            }
            searchBarView.setProgressBarVisible(false)
        }
        viewModel.homeCityId.observe(viewLifecycleOwner) {
            searchBarView.setHomeCityId(it!!)
        }
        viewModel.waypoints.observe(viewLifecycleOwner) {
            searchBarView.setProgressBarVisible(false)
            searchListView.setItems(it!!)
        }
    }

}
