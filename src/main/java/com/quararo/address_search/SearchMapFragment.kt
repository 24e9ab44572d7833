/*
 * Shows a map with a search bar and lets the user pick an address, either by panning the map or by
 * typing a query. Each map move is debounced through one Handler, which then asks the view model
 * to look up addresses at the map centre. Text and city searches go to the same view model. Its
 * `addresses` LiveData feeds both paths: while search is active the results fill the list;
 * otherwise the first result fills the bottom panel and is kept in the address view's tag.
 * `skipInitialSearch` lets the first map move pass without a lookup. A chosen address goes to the
 * hosting activity under the navigation result key.
 */
package com.quararo.address_search

import analytics.Analytics

import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.fragment.navArgs

import by.kirich1409.viewbindingdelegate.viewBinding

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.priravik.remote.dto.WaypointResponse
import com.priravik.remote.dto.WaypointType
import com.priravik.screen.address_search_impl.R
import com.priravik.screen.address_search_impl.databinding.FragmentSearchMapBinding

import errors.getErrorMessage
import errors.showMessage

import insets.doOnApplyWindowInsets

import map.BaseSearchFragment
import map.MapComponent
import map.MapListener
import map.createMapStateBundle
import map.toMapPos

import navigation.BackPressHandler

import searchmap.AddressSelectionHost
import searchmap.PulseAnimation
import searchmap.SearchMapAnalytics
import searchmap.SearchMapViewModel

import settings.AppSettings


import ui.R as UiR

class SearchMapFragment : BaseSearchFragment(R.layout.fragment_search_map), BackPressHandler {

    override fun createMapComponents(): List<MapComponent> {
        return mapComponents
    }

    /**
     * The location component starts disabled. `mapListener` is in the list so that map movement
     * reaches `onMapMovedListener`.
     */
    private val mapComponents: List<MapComponent> by lazy {
        listOf(
            locationComponent().apply {
                setEnabled(false)
            },
            baseLayerComponent(),
            controlsComponent(),
            mapListener
        )
    }

    lateinit var viewModelProvider: javax.inject.Provider<SearchMapViewModel>

    lateinit var searchMapAnalytics: SearchMapAnalytics

    lateinit var analytics: Analytics

    private val args by navArgs<SearchMapArgs>()

    /**
     * The factory ignores `modelClass` and `extras` and returns whatever the injected provider
     * builds. So `viewModelProvider` must be set before `viewModel` is first read, which happens
     * in `onViewCreated`.
     */
    private val viewModel: SearchMapViewModel by viewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                return viewModelProvider.get() as T
            }
        }
    }

    private val searchBarView: SearchBarView
        get() = binding.addressSearchView

    private val searchListView: SearchListView
        get() = binding.searchListView

    private val addressContainer: LinearLayout
        get() = binding.addressContainer

    private val aroundPointAddressView: TextView
        get() = binding.aroundPointAddress

    private val selectAddressButton: FloatingActionButton
        get() = binding.selectAddress

    private val bottomContentGroup: Group
        get() = binding.bottomContent

    private val placeIconView: View
        get() = binding.placeIcon

    private val mapListener by lazy {
        MapListener().apply {
            setOnMapMovedListener {
                onMapMovedListener()
            }
        }
    }

    /**
     * Converts the map focus point from the map's base projection to WGS84, reading `y` as
     * latitude and `x` as longitude. With no map view it returns a `Location` whose coordinates
     * were never set.
     */
    private val mapCenterLocation: Location
        get() {
            val mapView = mapView() ?: return Location("")
            val mapPos = mapView.options.baseProjection.toWgs84(mapView.focusPos)
            return Location("").apply {
                latitude = mapPos.y
                longitude = mapPos.x
            }
        }

    private var pulseAnimationInstance: PulseAnimation? = null

    /**
     * Built on first use and cached. `onDestroyView` clears it, so a recreated view gets an
     * animation bound to its new `placeIconView`.
     */
    private val pulseAnimation: PulseAnimation
        get() = pulseAnimationInstance ?: PulseAnimation(
            placeIconView,
            0.85f,
            1.3f,
            1500
        ).also { pulseAnimationInstance = it }

    private val showAnimation by lazy {
        AnimationUtils.loadAnimation(context, UiR.anim.slide_in_bottom)
    }

    private val hideAnimation by lazy {
        AnimationUtils.loadAnimation(context, UiR.anim.slide_out_bottom)
    }

    private val binding by viewBinding<SearchMapFragment, FragmentSearchMapBinding> {
        FragmentSearchMapBinding.bind(requireView())
    }

    /**
     * All delayed UI work is posted here, so one `removeCallbacksAndMessages(null)` cancels every
     * pending collapse, keyboard hide, pulse and lookup.
     */
    private val handler: Handler = Handler()

    /**
     * While true, the next map move skips the pulse and the location lookup. The flag is saved in
     * the instance state so it survives recreation.
     */
    private var skipInitialSearch = false

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(BUNDLE_SKIP_INITIAL_SEARCH, skipInitialSearch)
    }

    /**
     * Back first closes a visible result list and moves focus to the fragment's root view.
     * Returning false lets the caller handle back as usual.
     */
    override fun handleBackPressed(): Boolean {
        return when {
            searchListView.visibility == View.VISIBLE -> {
                searchListView.hide()
                view?.requestFocus()
                true
            }
            else -> {
                false
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bindMapView(binding.mapView)
        super.onViewCreated(view, savedInstanceState)

        // Only on first creation is the map centred, on the city from the arguments or else the
        // app default. If both are null, an empty bundle is restored.
        if (savedInstanceState == null) {
            val startWith = args.cityData?.location ?: AppSettings.defaultLocation
            val mapStateBundle = startWith?.let {
                createMapStateBundle(it, 17)
            } ?: Bundle()
            mapState().restore(mapStateBundle)
        }

        // A saved value wins. On a fresh start the flag is the inverse of `args.searchOnStart`:
        // for example, `searchOnStart = false` gives true, so the first map move does not search.
        skipInitialSearch = savedInstanceState?.getBoolean(BUNDLE_SKIP_INITIAL_SEARCH, false)
            ?: when {
                !args.searchOnStart -> true
                else -> false
            }

        view.doOnApplyWindowInsets { _, insets, _, initialMargin ->
            binding.addressSearchView.updateLayoutParams<ConstraintLayout.LayoutParams> {
                // Adds the system-bar top inset to the margin the view started with, keeping the
                // search bar below the status bar.
                topMargin = initialMargin.top + insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars()).top
            }
        }

        bindCopyright(binding.copyrightLayout.tvOpenStreetMapCopyright)

        searchListView.setSearchOnMapEnabled(true)

        searchBarView.setOnBackPressed(requireActivity()::onBackPressed)

        searchBarView.setOnRequest {
            searchByString(it)
        }

        searchBarView.setOnFocusChange { hasFocus -> searchBarFocusChanged(hasFocus) }
        searchBarView.setOnFocusClearOfBack(searchListView::isEmpty)
        searchListView.setOnItemClick { selectAddress(it) }

        selectAddressButton.setOnClickListener {
            onSelectAddressClick(it)
        }

        args.cityData?.let {
            searchBarView.setCityData(it)
        }

        if (savedInstanceState == null) {
            searchMapAnalytics.trackOpened()
        }

        // The progress bar is hidden on every error, even when `getErrorMessage` yields no text to
        // show.
        viewModel.error
            .observe(viewLifecycleOwner) {
                val message = getErrorMessage(requireContext(), it)
                if (message != null) {
                    showMessage(this, message)
                }
                searchBarView.setProgressBarVisible(false)
            }

        viewModel.homeCityId.observe(viewLifecycleOwner) {
            searchBarView.setHomeCityId(it)
        }

        // While the search bar is active, results go to the list. Otherwise only the first result
        // is used, and an empty list changes nothing on screen.
        viewModel.addresses.observe(viewLifecycleOwner) {
            if (searchBarView.isSearchActive()) {
                searchBarView.setProgressBarVisible(false)
                searchListView.setItems(it)
                searchListView.show()
            } else if (it.isNotEmpty()) {
                val first = it.first()
                aroundPointAddressView.text = first.address
                searchBarView.setCityData(first)
                searchBarView.setQueryString(first.address)
                // The tag keeps the whole first result so that the select button can return it
                // later.
                aroundPointAddressView.tag = first
                showBottomContent()
                pulseAnimation.stop()
            }
        }
    }

    /**
     * Cancelling pending posts keeps delayed callbacks away from the destroyed view. The pulse
     * animation is dropped because it holds the old icon view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacksAndMessages(null)
        pulseAnimationInstance = null
    }

    /**
     * Gaining focus hides the bottom panel. Losing it clears the list and the query, then starts a
     * new lookup at the map centre with the pulse running.
     */
    private fun searchBarFocusChanged(shown: Boolean) {
        if (shown) {
            hideBottomContent()
        } else {
            searchListView.hide()
            searchBarView.setQueryString("")
            pulseAnimation.start()
            viewModel.searchByLocation(mapCenterLocation)
        }
    }

    /**
     * A blank query searches around the city set in the search bar, or around the map centre if no
     * city location exists. Any other text is searched within the search bar's `cityId`.
     */
    private fun searchByString(text: String) {
        searchBarView.setProgressBarVisible(true)

        if (text.isBlank()) {
            searchBarView.cityData?.location
                ?.let {
                    viewModel.searchByLocation(it)
                } ?: viewModel.searchByLocation(mapCenterLocation)
        } else viewModel.searchByQuery(searchBarView.cityId, text)
    }

    /**
     * Endpoint types finish the selection. `CITY` recentres the map on the city. `STREET` puts the
     * street name in the query and opens the keyboard for further typing. Other types are ignored.
     */
    private fun selectAddress(response: WaypointResponse) {
        when (response.type) {
            WaypointType.ENDPOINT,
            WaypointType.INTERCITY_ENDPOINT -> {
                returnResultToHost(response)
            }
            WaypointType.CITY -> {
                searchBarView.setCityData(response)
                response.location
                    ?.let { location -> location.toMapPos() }
                    ?.let { position -> mapView()?.setFocusPos(position, 0f) }
            }
            WaypointType.STREET -> {
                searchBarView.setCityData(response)
                searchBarView.setQueryString(response.name)
                searchBarView.showKeyboard()
            }
            else -> Unit
        }
    }

    private fun collapseSearchBar() {
        searchBarView.clearSearchFocus()
        hideBottomContent()
    }

    private fun onMapMovedListener() {
        // Each move cancels all pending work first. For example, the collapse runs at once, the
        // keyboard hide and the pulse at 300 ms, and the lookup at 1000 ms. A further move within
        // that second restarts the whole timeline, so a lookup happens only after the map rests
        // for one second.
        handler.removeCallbacksAndMessages(null)
        handler.post { collapseSearchBar() }
        handler.postDelayed(searchBarView::hideKeyboard, 300)
        // The first map movement after a restore or a start without search does not trigger a lookup.
        if (skipInitialSearch) {
            skipInitialSearch = false
        } else {
            handler.postDelayed(pulseAnimation::start, 300)
            handler.postDelayed({
                viewModel.searchByLocation(mapCenterLocation)
            }, 1000)
        }
    }

    private fun showBottomContent() {
        // The panel is not shown over the result list, twice, or while the keyboard is up. The
        // result is still written to the text and the tag.
        if (searchListView.visibility == View.VISIBLE) return
        if (bottomContentGroup.visibility == View.VISIBLE) return
        if (searchBarView.isKeyboardVisible()) return

        addressContainer.startAnimation(showAnimation)
        selectAddressButton.startAnimation(showAnimation)
        bottomContentGroup.visibility = View.VISIBLE
    }

    private fun hideBottomContent() {
        if (bottomContentGroup.visibility == View.VISIBLE) {
            addressContainer.startAnimation(hideAnimation)
            selectAddressButton.startAnimation(hideAnimation)
            bottomContentGroup.visibility = View.GONE
        }
    }

    /**
     * The tag holds the last first result set by the `addresses` observer; it is cast back here.
     */
    private fun onSelectAddressClick(view: View) {
        analytics.trackEvent("cSearchMap")
        val response = aroundPointAddressView.tag
        returnResultToHost(response as WaypointResponse)
    }

    /**
     * The result is delivered only if the activity implements `AddressSelectionHost`, and it is
     * keyed by `args.resultKey`. Otherwise nothing happens.
     */
    private fun returnResultToHost(response: WaypointResponse) {
        (activity as? AddressSelectionHost)
            ?.onAddressSelected(args.resultKey, response)
    }

    companion object {
        /**
         * Key under which `skipInitialSearch` is saved and read back in `onViewCreated`.
         */
        private const val BUNDLE_SKIP_INITIAL_SEARCH = "BUNDLE_SKIP_INITIAL_SEARCH"
    }
}
