/*
 * Shows nearby gas stations on a MapLibre map with markers, a filter chip row and a horizontal
 * snapping card list in a bottom sheet. Stations first load around the last known device location,
 * or else around the map camera; later camera moves from touches, or from the camera coming near
 * the user, go into cameraChannel and reload stations after one second of quiet. The view model's
 * stations state drives the card list, the markers and the blocking snackbars. A station gets
 * selected by a card snap or a marker tap, and selectStation then syncs the view model, the
 * markers, the camera and the list. The selected uid is kept across recreation through the saved
 * instance state.
 */
package com.quararo.gas_stations.map

import adapters.AdapterBuilder
import adapters.DelegateBuilder
import adapters.DiffBuilder
import analytics.GasStationsAnalytics
import android.location.Location
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.AppConfig
import app.LocationHolder
import com.quararo.gas_stations.logic.GasStation
import com.quararo.gas_stations.logic.StationFilter
import com.quararo.gas_stations.logic.StationsData
import com.quararo.gas_stations.logic.StationsState
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.priravik.screen.gas_stations_impl.R
import com.priravik.screen.gas_stations_impl.databinding.FragmentGasStationsMapBinding
import com.priravik.screen.gas_stations_impl.databinding.ItemFilterBadgeBinding
import com.priravik.screen.gas_stations_impl.databinding.ItemFilterChipBinding
import com.priravik.screen.gas_stations_impl.databinding.ItemGasStationBinding
import com.priravik.viewmodel.extensions.viewModelExtrasFactory
import format.PriceFormatter
import geo.GeoPoint
import javax.inject.Inject
import javax.inject.Provider
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.properties.Delegates
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import mapcore.BaseMapFragment
import mapcore.BaseMapViewModel
import mapcore.addMapImages
import mapcore.toGeoPoint
import maputils.onMapStyleReady
import org.maplibre.android.maps.MapView
import org.maplibre.android.style.layers.TransitionOptions
import recycler.snapPosition
import recycler.snapPositionChanges
import sheet.hideSheet
import sheet.showSheet
import views.ViewStyler as ViewTheme
import touch.MapTouchListener
import ui.getErrorText
import ui.setupToolbar
import common.showSnack
import viewbinding.viewBinding

class GasStationsMapFragment : BaseMapFragment(R.layout.fragment_gas_stations_map) {

    /**
     * Built by an extras factory that takes the instance from the injected provider, so
     * viewModelProvider must be injected before viewModel is first read.
     */
    override val viewModel: GasStationsMapViewModel by viewModels(
        factoryProducer = { viewModelExtrasFactory { viewModelProvider.get() } }
    )

    private val filtersAdapter = AdapterBuilder<FilterItem>(emptyList()).apply {
        // Rows are matched by filter id, so toggling a filter updates its existing row instead of
        // replacing it.
        diff(DiffBuilder<FilterItem>().apply {
            areItemsTheSame { item1: FilterItem, item2: FilterItem -> item1.filter.id == item2.filter.id }
        }.build())
        // Settings items draw the badge row and Option items draw the toggleable chips.
        delegate(DelegateBuilder<FilterItem.Settings>().apply {
            itemClass(FilterItem.Settings::class.java)
            layout(R.layout.item_gas_stations_filters_button)
            content { item ->
                bindFilterBadge(itemView, item.filter)
            }
        })
        delegate(DelegateBuilder<FilterItem.Option>().apply {
            itemClass(FilterItem.Option::class.java)
            layout(R.layout.item_gas_stations_filter)
            content { item ->
                bindFilterChip(itemView, item.filter)
            }
        })
    }.build()

    private val stationsAdapter = AdapterBuilder<GasStation>(emptyList()).apply {
        delegate(DelegateBuilder<GasStation>().apply {
            itemClass(GasStation::class.java)
            layout(R.layout.item_gas_station)
            content { station ->
                bindStationItem(itemView, station)
            }
        })
    }.build()

    /**
     * Assigned in initStationsList; scheduleSheetExpand and scrollToStation read it, so they must
     * not run before that.
     */
    private lateinit var stationsBehavior: BottomSheetBehavior<RecyclerView>

    private val priceFormatter = PriceFormatter()

    /**
     * Carries camera positions from map touches and from nearing the user; initMap consumes it
     * with a debounce.
     */
    private val cameraChannel = MutableSharedFlow<GeoPoint>()
    /**
     * Held on the fragment rather than the view, so it stays false when only the view is
     * recreated.
     */
    private var firstLaunch = true

    /**
     * Restored in onCreate, written in onSaveInstanceState, and set to null when the list goes
     * empty or fails.
     */
    private var selectedStationUid: String? = null

    /**
     * Assigned in initMap; reading it earlier throws IllegalStateException.
     */
    private var gasStationMarkers: GasStationMarkers by Delegates.notNull()

    private val binding by viewBinding {
        FragmentGasStationsMapBinding.bind(requireView())
    }

    /**
     * The pending delayed sheet reveal; replacing it cancels the previous one.
     */
    private var stationsJob: Job? = null

    /**
     * The last indefinite snackbar, dismissed on every new stations state.
     */
    private var snackbar: Snackbar? = null

    @Inject
    lateinit var analytics: GasStationsAnalytics

    @Inject
    lateinit var viewModelProvider: Provider<GasStationsMapViewModel>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The restored uid is only applied once showStations finds it in a loaded list.
        selectedStationUid = savedInstanceState?.getString(KEY_SELECTED_STATION_UID)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewTheme.applyTo(view)

        setupToolbar()
        initFiltersList()
        initStationsList()
        initMap()
        observeViewModel()
        loadUserLocation()

        viewLifecycleOwner.lifecycle.addObserver(gasStationMarkers)

        // Counts a screen open only on a fresh start, not after recreation.
        if (savedInstanceState == null) {
            analytics.onScreenOpened()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key is written only for a selection; when it is absent, onCreate reads back null.
        selectedStationUid?.let { uid ->
            outState.putString(KEY_SELECTED_STATION_UID, uid)
        }
    }

    private fun initFiltersList(): RecyclerView = binding.rvFilters.apply {
        adapter = filtersAdapter
        itemAnimator = null
    }

    private fun initStationsList(): RecyclerView = binding.rvGasStations.apply {
        // width here is the layout manager's width, so a 1080 px list gives 864 px cards with part
        // of the next card showing; returning true accepts every layout params after resizing
        // them.
        layoutManager = object : LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {
            // Each station card takes 80% of the list width
            override fun checkLayoutParams(lp: RecyclerView.LayoutParams?): Boolean {
                lp?.width = (width * 0.8).toInt()
                return true
            }
        }
        adapter = stationsAdapter
        itemAnimator = null

        // Makes exactly one card settle in place, so each snap position maps to one station.
        androidx.recyclerview.widget.PagerSnapHelper().attachToRecyclerView(this)

        // consumeFirstLaunchFlag is evaluated once when the flow is built: on the first view
        // creation it drops 1, and on later view recreations it drops 0.
        snapPositionChanges()
            .drop(consumeFirstLaunchFlag())
            .map { position -> currentStations[position].uid }
            .onEach { uid ->
                selectStation(uid)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // BottomSheetBehavior.from needs rvGasStations to be a CoordinatorLayout child that has a
        // bottom sheet behavior.
        stationsBehavior = BottomSheetBehavior.from(binding.rvGasStations)
        stationsBehavior.showSheet()
    }

    private fun setupToolbar() {
        val toolbar = binding.root.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setupToolbar(R.string.gas_stations_title, requireActivity()::onBackPressed)
    }

    /**
     * Hides the sheet while the camera moves and shows it again 300 ms after the last call, since
     * each call cancels the earlier pending reveal.
     */
    private fun scheduleSheetExpand() {
        stationsBehavior.hideSheet()
        stationsJob?.cancel()
        stationsJob = viewLifecycleOwner.lifecycleScope.launch {
            delay(300L)
            stationsBehavior.showSheet()
        }
    }

    private fun loadUserLocation() {
        viewLifecycleOwner.lifecycleScope.launch {
            // The device location is preferred; without it the current map camera target is used,
            // and a null target means nothing loads.
            val location = LocationHolder.lastLocation
            if (location != null) {
                viewModel.loadStations(GeoPoint(location.latitude, location.longitude))
                return@launch
            }

            val coordinate = mapBinding.vMap.awaitCameraPosition() ?: return@launch
            viewModel.loadStations(coordinate)
        }
    }

    /**
     * Suspends until getMapAsync hands over the map, then resumes exactly once with the camera
     * target or null.
     */
    private suspend fun MapView.awaitCameraPosition(): GeoPoint? = suspendCoroutine { cont ->
        getMapAsync { map ->
            val cameraTarget = map.cameraPosition.target
            if (cameraTarget == null) {
                cont.resume(null)
                return@getMapAsync
            }
            cont.resume(GeoPoint(cameraTarget.latitude, cameraTarget.longitude))
        }
    }

    private fun bindFilterBadge(view: View, filter: StationFilter) {
        ViewTheme.applyTo(view)
        val itemBinding = ItemFilterBadgeBinding.bind(view)
        // isInvisible keeps the indicator's space, so the button does not change size when filters
        // get selected.
        itemBinding.vHasSelectedFilters.isInvisible = !filter.isSelected
    }

    private fun bindFilterChip(view: View, filter: StationFilter) {
        ViewTheme.applyTo(view)
        val itemBinding = ItemFilterChipBinding.bind(view)
        itemBinding.chipFilter.text = filter.title
        itemBinding.chipFilter.isChecked = filter.isSelected

        // The chip itself is not changed here; the new checked state arrives as a fresh list
        // through viewModel.filters.
        view.setOnClickListener {
            viewModel.toggleFilter(filter.id)
        }
    }

    private fun bindStationItem(view: View, station: GasStation) {
        ViewTheme.applyTo(view)
        val itemBinding = ItemGasStationBinding.bind(view)
        itemBinding.tvName.text = station.name
        itemBinding.tvAddress.text = station.address
        // The formatted price is inserted into a string resource template.
        itemBinding.tvPrice.text = getString(R.string.gas_stations_price, priceFormatter.format(station.price))
        itemBinding.tvSchedule.text = station.schedule

        // The click is reported to the view model before navigation starts.
        view.setOnClickListener {
            viewModel.onStationClicked(station.uid)
            openStationDetails(station)
        }
    }

    private fun openStationDetails(item: GasStation) {
        val navController = findNavController()
        // Navigates only while this fragment is the current destination, so a second tap during
        // the transition does nothing.
        if (navController.currentDestination?.id == R.id.gasStationsMapFragment) {
            navController.navigate(
                GasStationsMapFragmentDirections.actionToStationDetails(
                    item.uid,
                    item.name,
                    item.number.toString(),
                    item.location.latitude.toFloat(),
                    item.location.longitude.toFloat()
                )
            )
        }
    }

    private fun selectStation(uid: String) {
        // Called from both the snap flow and the marker callback, and posts to the UI thread
        // because it updates views and the camera. The view model learns the selection before the
        // local uid and the focus change.
        requireActivity().runOnUiThread {
            viewModel.selectStation(uid)
            selectedStationUid = uid
            viewModel.onMapInteraction()
            focusStation(uid)
        }
    }

    private fun focusStation(uid: String) {
        moveCameraToStation(uid)
        scrollToStation(uid)
    }

    private fun scrollToStation(uid: String) {
        val index = currentStations.indexOfFirst { it.uid == uid }
            .takeIf { it != -1 && it != binding.rvGasStations.snapPosition() } ?: return

        // The sheet is revealed first, and the scroll waits 100 ms after that.
        stationsBehavior.showSheet()
        viewLifecycleOwner.lifecycleScope.launch {
            delay(100L)
            binding.rvGasStations.smoothScrollToPosition(index)
        }
    }

    private fun moveCameraToStation(uid: String) {
        val station = currentStations.firstOrNull { it.uid == uid } ?: return

        // Redraws the markers with this uid highlighted before the camera starts moving.
        gasStationMarkers.update(GasStationMarkers.State(currentStations, uid))
        // Keeps the map's current zoom and bearing and animates only the position over 300 ms.
        mapBinding.vMap.onMapStyleReady { map, _ ->
            viewModel.animateCamera(
                BaseMapViewModel.MapCamera(
                    station.location.latitude,
                    station.location.longitude,
                    map.cameraPosition.zoom,
                    map.cameraPosition.bearing
                ),
                300,
                false
            )
        }
    }

    private fun initMap() {
        // Marker taps feed into the same selectStation path as card snaps.
        gasStationMarkers = GasStationMarkers(requireContext(), ::selectStation)

        mapBinding.vMap.setOnTouchListener(
            MapTouchListener({}, {
                viewModel.onMapInteraction()
                viewLifecycleOwner.lifecycleScope.launch {
                    val coordinate = mapBinding.vMap.awaitCameraPosition()
                    if (coordinate != null) {
                        cameraChannel.emit(coordinate)
                    }
                }
            })
        )

        // Sets a starting camera at the configured default point, zoom 12, until stations or the
        // user location move it.
        viewModel.setCamera(
            BaseMapViewModel.MapCamera(AppConfig.DEFAULT_LATITUDE, AppConfig.DEFAULT_LONGITUDE, 12.0)
        )

        // Shared with the camera move listener below; it records whether the current stay within
        // range has already been emitted.
        var cameraNearUser = false
        mapBinding.vMap.onMapStyleReady { map, style ->
            style.transition = TransitionOptions(0L, 0L, false)
            style.addMapImages(mapImages.images + gasStationMarkers.images)
            gasStationMarkers.attach(map)

            // While following the user, the camera position is sent once when it comes within 3 km of the user
            map.addOnCameraMoveListener a@{
                if (!viewModel.followsUserLocation.value) {
                    cameraNearUser = false
                    return@a
                }
                val target = map.cameraPosition.target ?: return@a
                val coordinate = target.toGeoPoint() ?: return@a
                val userLocation = LocationHolder.lastLocation ?: return@a

                val cameraLocation = Location("").apply {
                    latitude = coordinate.latitude
                    longitude = coordinate.longitude
                }
                // Example: the camera moves to 2.5 km from the user and emits once; moving around
                // inside 3 km emits nothing; moving out to 4 km resets the flag, so coming back
                // within range emits again.
                if (cameraLocation.distanceTo(userLocation) <= 3000f) {
                    if (!cameraNearUser) {
                        cameraNearUser = true
                        viewLifecycleOwner.lifecycleScope.launch {
                            cameraChannel.emit(coordinate)
                        }
                    }
                    return@a
                }
                cameraNearUser = false
            }
        }

        // Each emission hides the sheet at once, but stations load only after 1 s without a new
        // emission: emissions at 0, 400 and 900 ms give a single load at 1900 ms with the last
        // coordinate.
        cameraChannel
            .onEach { scheduleSheetExpand() }
            .debounce(1000L)
            .onEach { coordinate -> viewModel.loadStations(coordinate, true) }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun observeViewModel() {
        viewModel.filters.observe(viewLifecycleOwner) { filters ->
            filtersAdapter.submitList(filters)
        }
        // distinctUntilChanged skips a state equal to the previous one, so that state does not
        // redismiss the snackbar or rebuild the list.
        viewModel.stationsState.distinctUntilChanged().observe(viewLifecycleOwner, ::showStationsState)
        viewModel.messages.observe(viewLifecycleOwner, this::showSnack)
        viewModel.errors.observe(viewLifecycleOwner) { error ->
            val message = requireContext().getErrorText(error)
            // Errors with no text resolved for them show no snackbar.
            if (message != null) {
                showSnack(message)
            }
        }
    }

    private fun showStations(data: StationsData) {
        binding.rvGasStations.isVisible = true
        // Once the list holds the new stations: with a selected (possibly restored) uid present in
        // it, focusStation redraws the markers and moves to it. Otherwise the markers are redrawn
        // for the new list.
        stationsAdapter.submitList(data.items) {
            // The callback can arrive after the view is destroyed, when binding and the map must
            // not be touched.
            if (view == null) return@submitList
            // A selection that is missing from the new list is not focused.
            val focusUid = selectedStationUid?.takeIf { uid -> data.items.any { it.uid == uid } }
            if (focusUid != null) {
                focusStation(focusUid)
            } else {
                gasStationMarkers.update(GasStationMarkers.State(data.items, selectedStationUid ?: ""))
            }
        }
    }

    private fun showEmptyState() {
        // Empty and error states both clear the list, the selection and the markers; only the
        // empty state offers a retry.
        stationsAdapter.submitList(emptyList())
        selectedStationUid = null
        gasStationMarkers.clear()
        showNonCancelableSnackbar(R.string.gas_stations_empty, true)
    }

    private fun showErrorState() {
        stationsAdapter.submitList(emptyList())
        selectedStationUid = null
        gasStationMarkers.clear()
        showNonCancelableSnackbar(R.string.gas_stations_error)
    }

    private fun showNonCancelableSnackbar(@StringRes message: Int, isWithRetry: Boolean = false) {
        // Indefinite and not swipeable, so it stays until the next stations state dismisses it.
        snackbar = Snackbar.make(binding.root, message, Snackbar.LENGTH_INDEFINITE)
        snackbar?.behavior = object : BaseTransientBottomBar.Behavior() {
            override fun canSwipeDismissView(child: View): Boolean {
                return false
            }
        }

        if (isWithRetry) {
            snackbar?.setAction(R.string.action_retry) {
                // Retry asks the view model to reload; the result comes back through
                // stationsState.
                viewModel.retry()
            }
        }

        snackbar?.show()
    }

    private fun showStationsState(state: StationsState) {
        // The previous blocking snackbar is removed before any new state is shown.
        snackbar?.dismiss()
        when (state) {
            is StationsState.Data -> showStations(state.stations)
            is StationsState.Empty -> showEmptyState()
            is StationsState.Error -> showErrorState()
        }
    }

    // The first snap position reported after launch is skipped once
    private fun consumeFirstLaunchFlag(): Int {
        // Returns 1 only on the first call for this fragment instance and 0 after that.
        if (firstLaunch) {
            firstLaunch = false
            return 1
        }
        return 0
    }

    /**
     * Recomputed on every read from the adapter's current list, keeping only GasStation entries.
     */
    private val currentStations: List<GasStation> get() = stationsAdapter.currentList.filterIsInstance<GasStation>()

    companion object {
        // Bundle key for the selected station uid.
        private const val KEY_SELECTED_STATION_UID = "selected_station_uid"
    }
}
