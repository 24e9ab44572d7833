/*
 * Shows the driver's current order screen: it inflates its layout, wires the tab toolbar and
 * progress bar, and binds the auto-assign timer, order recommendations, current order panel and
 * status panel to their view models. Each view model comes from an injected Provider wrapped in an
 * inline factory; some are scoped to the fragment and others to the host activity, so they are
 * shared with its other screens. The lock-screen flag must be read in onCreate before
 * onViewCreated uses it. The status panel is hidden and reset on every start and whenever the app
 * event bus signals a reset.
 */
package com.priravik.driver.feature.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import events.AppEventBus
import autoassignfilters.AutoAssignFiltersFeature
import autoassign.AutoAssignTimerViewModel
import autoassign.bindAutoAssignTimer
import toolbaricons.AutoIconViewModel
import toolbaricons.bindAutoIcon
import base.BaseFragment
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.priravik.databinding.FragmentCurrentOrderOldBinding
import com.priravik.driver.feature.main.ArrivalNotificationViewModel
import currentorder.CurrentOrderViewModel
import currentorder.bindStatusPanel
import currentorder.showCurrentOrder
import javax.inject.Inject
import javax.inject.Provider
import recommendations.OrdersRecommendationViewModel
import recommendations.bindOrdersRecommendation
import recommendationfeature.OrdersRecommendationFeature
import resources.R
import tabtoolbar.TabToolbarHelper
import tabtoolbar.TabToolbarViewModel
import viewbinding.viewBinding
import localization.R as LocalizationR

class CurrentOrderOldFragment : BaseFragment() {

    @Inject
    lateinit var appEvent: AppEventBus

    @Inject
    lateinit var autoAssignFiltersFeature: AutoAssignFiltersFeature

    @Inject
    lateinit var ordersRecommendationFeature: OrdersRecommendationFeature

    @Inject
    lateinit var tabToolbarViewModelProvider: Provider<TabToolbarViewModel>

    @Inject
    lateinit var autoIconViewModelProvider: Provider<AutoIconViewModel>

    @Inject
    lateinit var autoAssignTimerViewModelProvider: Provider<AutoAssignTimerViewModel>

    @Inject
    lateinit var currentOrderViewModelProvider: Provider<CurrentOrderViewModel>

    @Inject
    lateinit var arrivalNotificationViewModelFactory: ArrivalNotificationViewModel.Factory

    @Inject
    lateinit var ordersRecommendationViewModelProvider: Provider<OrdersRecommendationViewModel>

    /**
     * Binds lazily to requireView(), so it may only be touched after onCreateView has returned the
     * inflated layout.
     */
    private val binding by viewBinding { FragmentCurrentOrderOldBinding.bind(requireView()) }

    /**
     * The factory ignores modelClass and returns whatever the provider gives, with an unchecked
     * cast; it runs only when this fragment's store has no instance yet.
     */
    private val currentOrderViewModel by viewModels<CurrentOrderViewModel> {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
                currentOrderViewModelProvider.get() as T
        }
    }

    /**
     * Activity-scoped, so other fragments of the same activity share this instance. The localized
     * string is read only when the first requester creates it, which needs an attached fragment
     * for getString.
     */
    private val arrivalNotificationViewModel by activityViewModels<ArrivalNotificationViewModel> {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                val numberFormat = getString(LocalizationR.string.dddd_situation3_message6)
                return arrivalNotificationViewModelFactory.create(numberFormat) as T
            }
        }
    }

    private val autoIconViewModel by viewModels<AutoIconViewModel> {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                return autoIconViewModelProvider.get() as T
            }
        }
    }

    /**
     * Activity-scoped, so the timer state outlives this fragment's view and instance.
     */
    private val autoAssignTimerViewModel by activityViewModels<AutoAssignTimerViewModel> {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                return autoAssignTimerViewModelProvider.get() as T
            }
        }
    }

    /**
     * Built on first use in onViewCreated, after injection has filled the provider.
     */
    private val tabToolbarHelper: TabToolbarHelper by lazy {
        TabToolbarHelper(this, tabToolbarViewModelProvider)
    }

    /**
     * Resolved through the binding on every read, so it is valid only while the view exists.
     */
    override val statusPanel: LinearLayoutCompat
        get() = binding.statusPanel.root

    /**
     * Set once in onCreate and read only in onViewCreated.
     */
    private var overLockScreen = false

    private val ordersRecommendationViewModel by activityViewModels<OrdersRecommendationViewModel> {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                return ordersRecommendationViewModelProvider.get() as T
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to false when the extra is absent or the activity has no intent.
        overLockScreen = requireActivity().intent?.getBooleanExtra("over_lock_screen", false) ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base result is discarded and the layout is always inflated here, without attaching
        // it to the container.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_current_order_old, container, false)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(tabToolbarHelper) {
            setupToolbar(toolbar)
            observeToolbar(toolbar)
            observeProgress(progressIndicator)

            // Toolbar title and auto icon are skipped when shown over the lock screen
            if (!overLockScreen) {
                setTitle(toolbar, R.string.current_order_title)
                bindAutoIcon(
                    this@CurrentOrderOldFragment,
                    autoIconViewModel,
                    toolbar,
                    autoAssignFiltersFeature
                )
            }

            // Bound whether or not the screen is shown over the lock screen.
            bindAutoAssignTimer(
                this@CurrentOrderOldFragment,
                binding.root,
                viewLifecycleOwner,
                autoAssignTimerViewModel,
                autoAssignFiltersFeature,
            )

            // The current order panel root is passed in together with the recommendation panel.
            bindOrdersRecommendation(
                binding.vOrdersRecommendationPanel,
                viewLifecycleOwner,
                ordersRecommendationViewModel,
                ordersRecommendationFeature,
                binding.currentOrderPanel.root
            )

            // Hides the order panel until the first non-null order state arrives.
            observeCurrentOrder()
            bindStatusPanel(binding.statusPanel, this@CurrentOrderOldFragment, arrivalNotificationViewModel)
        }
        // Tied to the view lifecycle, so resets stop when the view is destroyed and resume when a
        // new one is created.
        appEvent.statusPanelResetEvent().observe(viewLifecycleOwner) {
            resetStatusPanel()
        }
    }

    /**
     * Each start leaves the status view hidden and reset until new status arrives.
     */
    override fun onStart() {
        super.onStart()
        resetStatusPanel()
    }

    /**
     * Looked up by id on every access rather than through a binding field.
     */
    private val toolbar: Toolbar
        get() = binding.root.findViewById<Toolbar>(R.id.toolbar)

    private val progressIndicator: LinearProgressIndicator
        get() = binding.root.findViewById<LinearProgressIndicator>(R.id.progress_indicator)

    private fun observeCurrentOrder() {
        binding.run {
            currentOrderPanel.root.visibility = View.GONE
            currentOrderPanel.priceView.setPriceClick(::onPriceClicked)
        }
        // A null state is skipped, so the panel keeps its last content and visibility. For
        // example, a null before any order keeps it GONE.
        currentOrderViewModel.currentOrderState().observe(viewLifecycleOwner) {
            it?.let { state ->
                binding.run {
                    showCurrentOrder(this@CurrentOrderOldFragment, state)
                    currentOrderPanel.root.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Forwards every price tap to the view model, ignoring which view was tapped.
     */
    private fun onPriceClicked(view: View) {
        currentOrderViewModel.onPriceClick()
    }

    private fun resetStatusPanel() {
        // The view is hidden first and then reset, both on start and on each bus reset event.
        binding.statusPanel.statusView.apply {
            hide()
            reset()
        }
    }

}
