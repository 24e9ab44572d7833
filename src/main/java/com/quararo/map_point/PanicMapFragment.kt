/*
 * Shows one alarm's position as a marker on a map, with a text panel at the bottom holding the
 * alarm's description. The view model drives the screen: each alarm it emits moves the marker and
 * replaces the text, and each error clears the activity's state holder and opens feedback. Tapping
 * the panel slides it below the screen, and a back press brings it back before any other back
 * handling. The panel's constraints are the only record of whether it is hidden. When the map is
 * unavailable, the overlay list is empty and the panel is stretched to fill the whole layout.
 */
package com.quararo.map_point

import base.BaseActivity
import alarm.AlarmResponse
import analytics.AnalyticsTracker
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.transition.TransitionManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.carto.styles.BillboardOrientation
import com.carto.styles.BillboardScaling
import com.carto.styles.MarkerStyleBuilder
import common.MapAvailability
import common.UiUtils
import databinding.FragmentMapBinding
import databinding.ViewContentTextBinding
import events.AppEventBus
import feedback.FeedbackUtils
import map.BaseMapFragment
import map.BitmapUtils
import map.MapItem
import map.MarkerLayer
import mappoint.MapPointIds
import mappoint.MapPointLayouts
import messages.AlarmEvent
import navigation.BackHandler
import remote.ServiceException
import resources.MapDrawables
import strings.MapStrings

class PanicMapFragment : BaseMapFragment(MapPointLayouts.FRAGMENT), BackHandler {

    /**
     * Must be set before the view model is first read, or the lateinit access throws.
     */
    lateinit var viewModelFactory: PanicMapViewModel.Factory

    lateinit var appEvent: AppEventBus

    lateinit var analytics: AnalyticsTracker

    private val viewModel: PanicMapViewModel by viewModels {
        object : ViewModelProvider.Factory {
            /**
             * Hands the factory a SavedStateHandle built from the creation extras, so the view
             * model can restore saved state.
             */
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                @Suppress("UNCHECKED_CAST")
                return viewModelFactory.create(extras.createSavedStateHandle()) as T
            }
        }
    }

    /**
     * Built once, on first access, with one style: constant screen size, lying flat on the ground,
     * anchor 0,0 and size 25. If the fragment has no context at that moment, the bitmap is null.
     */
    private val markerLayer by lazy {
        MarkerLayer().apply {
            val markerStyle = MarkerStyleBuilder().apply {
                setScalingMode(BillboardScaling.BILLBOARD_SCALING_CONST_SCREEN_SIZE)
                setOrientationMode(BillboardOrientation.BILLBOARD_ORIENTATION_GROUND)
                setAnchorPoint(0f, 0f)
                setSize(25f)
                setBitmap(this@PanicMapFragment.context?.let { BitmapUtils.bitmapFromResource(it, MapDrawables.MARKER) })
            }.buildStyle()
            add(markerStyle)
        }
    }

    /**
     * Evaluated only once, so the result of the map availability check at first access holds for
     * the fragment's whole life.
     */
    @get:JvmName("lazyOverlayItems") private val overlayItems: List<MapItem> by lazy {
        when {
            !isMapAvailable() -> mutableListOf()
            else -> listOf(
                baseItem(),
                markerLayer,
                locationItem(),
                controlsItem(),
            )
        }
    }

    /**
     * Looks up the panel by id inside the inflated content, so it can only be read after
     * setupContentView has added that view.
     */
    private val contentTextBinding by viewBinding { _: PanicMapFragment ->
        ViewContentTextBinding.bind(requireView().findViewById(MapPointIds.CONTENT_TEXT))
    }

    private val mapBinding by viewBinding { _: PanicMapFragment -> FragmentMapBinding.bind(requireView()) }

    override fun getOverlayItems(): List<MapItem> = overlayItems

    private fun onContentClick(view: View) {
        hideContentPanel()
    }

    @SuppressLint("ResourceType")
    private fun setupContentView() = with(mapBinding.root) {
        val content = LayoutInflater.from(context)
            .inflate(MapPointLayouts.CONTENT, this, false)
            .also(::addView)

        val cs = ConstraintSet()
        cs.clone(this)
        cs.clear(content.id, ConstraintSet.TOP)
        cs.connect(content.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        cs.connect(content.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        cs.connect(content.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

        cs.applyTo(this)

        return@with
    }

    @SuppressLint("ResourceType")
    private fun setupEmptyView() = with(mapBinding.root) {
        val content = LayoutInflater.from(context)
            .inflate(MapPointLayouts.CONTENT, this, false)
            .also(::addView)

        val cs = ConstraintSet()
        cs.clone(this)
        cs.setVisibility(content.id, ConstraintSet.VISIBLE)
        cs.connect(content.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        cs.connect(content.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        cs.connect(content.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        cs.connect(content.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

        cs.applyTo(this)

        return@with
    }

    // Moves the content panel below the bottom edge of the screen.
    private fun hideContentPanel() {
        // Casting the root view assumes the fragment's layout root is a ConstraintLayout.
        with(view as ConstraintLayout) {
            val cs = ConstraintSet()
            cs.clone(this)
            cs.clear(contentTextBinding.contentPanel.id, ConstraintSet.BOTTOM)
            // With its top tied to the parent's bottom, the panel sits just past the visible area.
            // Clearing BOTTOM is what showContentPanelIfHidden later checks to decide the panel is
            // hidden.
            cs.connect(contentTextBinding.contentPanel.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            // The transition has to begin before applyTo so that the constraint change is
            // animated.
            TransitionManager.beginDelayedTransition(this)

            cs.applyTo(this)
        }
    }

    // A hidden panel has no bottom anchor; anchoring it again shows it and consumes the back press.
    private fun showContentPanelIfHidden(): Boolean {
        with(view as ConstraintLayout) {
            val layoutParams = contentTextBinding.contentPanel.layoutParams as ConstraintLayout.LayoutParams
            when {
                layoutParams.bottomToBottom == ConstraintLayout.LayoutParams.UNSET -> {
                    val cs = ConstraintSet()
                    cs.clone(this)
                    cs.clear(contentTextBinding.contentPanel.id, ConstraintSet.TOP)
                    cs.connect(contentTextBinding.contentPanel.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                    cs.connect(contentTextBinding.contentPanel.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                    cs.connect(contentTextBinding.contentPanel.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                    TransitionManager.beginDelayedTransition(this)

                    cs.applyTo(this)
                    return true
                }
                else -> {
                    // Returning false tells the back handling that the press was not consumed.
                    return false
                }
            }
        }
    }

    private fun updateCoordinate(alarmResponse: AlarmResponse) {
        // Each alarm update replaces both the marker position and the panel text.
        markerLayer.setPosition(alarmResponse.toMapPos())
        contentTextBinding.tvContent.text = alarmResponse.description
    }

    private fun isMapAvailable(): Boolean = MapAvailability.isAvailable()

    override fun onDestroy() {
        super.onDestroy()
        // Runs only when the activity is truly finishing, so a configuration change keeps the
        // state holder.
        if (activity?.isFinishing == true) {
            UiUtils.update((activity as BaseActivity).stateHolder(), null)
        }
    }

    override fun onBackPressed() = showContentPanelIfHidden()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The map view is attached before the base class's onViewCreated runs.
        attachMapView(mapBinding.mapView)

        super.onViewCreated(view, savedInstanceState)

        if (isMapAvailable()) {
            setupCopyright(mapBinding.copyrightLayout.tvOpenStreetMapCopyright)
            setupContentView()
            contentTextBinding.contentPanel.setOnClickListener(::onContentClick)
        } else {
            setupEmptyView()
        }

        // Tracked only on first creation, not when the fragment is restored from saved state.
        if (savedInstanceState == null && isMapAvailable()) {
            analytics.trackOpen()
        }

        viewModel.error.observe(viewLifecycleOwner, Observer { e ->
            if (e is ServiceException) {

                // The default message is posted only for a ServiceException with a blank message.
                // Every error, of any type, still clears the state holder and opens feedback.
                if (e.message.isNullOrBlank()) {
                    appEvent.post(AlarmEvent.Message(getString(MapStrings.ERROR_DEFAULT)))
                }
            }
            UiUtils.update((activity as BaseActivity).stateHolder(), null)
            FeedbackUtils.open(requireContext())
        })

        // Observers are tied to the view lifecycle, so no updates reach the bindings after the
        // view is destroyed.
        viewModel.alarm.observe(viewLifecycleOwner, Observer {
            updateCoordinate(it)
        })
    }
}
