/*
 * Hosts an address search flow in a navigation host and hands back the chosen waypoint in one of
 * two ways: as an activity result, or, when the intent carries both an order id and a number, by
 * asking the view model to update that order. In order mode, onCreate asks the view model to load
 * the order, and the navigation graph is built only once waypoint emits; otherwise the graph is
 * built at once from intent extras. isNewNavigation() picks both the start destination and the
 * argument format. The view model's progress, error, canceled and finished streams drive the
 * spinner, messages, result code and closing.
 */
package com.quararo.address_search

import analytics.AnalyticsTracker
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.findNavController
import navigation.BackPressHandler
import base.BaseActivity
import com.priravik.remote.dto.WaypointResponse
import com.priravik.screen.address_search_impl.R
import com.priravik.screen.address_search_impl.databinding.ActivityAddressSearchBinding
import config.ConfigurationApk
import device.isTablet
import extensions.errorMessage
import extensions.inflateBinding
import extensions.isLocked
import extensions.showMessage
import features.isNewNavigation
import intents.intentOf
import javax.inject.Inject
import statusbar.setLightMode
import waypoints.WaypointSelectListener

class AddressSearchActivity : BaseActivity(), WaypointSelectListener {

  @Inject
  lateinit var configurationApk: ConfigurationApk

  @Inject
  lateinit var viewModelFactory: AddressSearchViewModel.Factory

  @Inject
  lateinit var analytics: AnalyticsTracker

  private lateinit var binding: ActivityAddressSearchBinding

  /**
   * Lazy, so the intent is read on first use rather than at construction; a missing extra counts
   * as true.
   */
  private val closeWhenInactive =
    lazy { intent.getBooleanExtra("extra_close_when_order_inactive", true) }
  private val viewModel: AddressSearchViewModel by viewModels {
    object : ViewModelProvider.Factory {
      /**
       * Ignores modelClass and extras and always builds through the injected factory, so
       * viewModelFactory must be set before viewModel is first read.
       */
      override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        return viewModelFactory.create(isCloseWhenInactive()) as T
      }
    }
  }
  private val startDestinationId =
    if (isNewNavigation()) R.id.newAddressSearchFragment
    else R.id.addressSearchFragment

  /**
   * Both extras must be non-blank; with only one present the activity falls back to returning a
   * result.
   */
  private fun hasOrderIds(): Boolean {
    val orderId = intent.getStringExtra("orderid")
    val number = intent.getStringExtra("number")
    return !orderId.isNullOrBlank() && !number.isNullOrBlank()
  }

  /**
   * Only blankness was checked, so a non-numeric value such as "abc" reaches the view model as -1.
   */
  private fun parseOrderId(): Long {
    return intent.getStringExtra("orderid").orEmpty().toLongOrNull() ?: -1L
  }

  private fun parseNumber(): Int {
    return intent.getStringExtra("number").orEmpty().toIntOrNull() ?: -1
  }

  private fun isCloseWhenInactive(): Boolean {
    return closeWhenInactive.value
  }

  private fun buildNavigationArgs(initialWaypoint: WaypointResponse?): Bundle {
    // An explicit extra wins, so a waypoint loaded by the view model is used only when the caller
    // passed none.
    val waypoint = intent?.getParcelableExtra<WaypointResponse>("extra_waypoint") ?: initialWaypoint

    // Callers that built the intent without createIntent get -1 and true here.
    val pointPosition = intent.getIntExtra("extra_position", -1)
    val forceUpdatePoint = intent.getBooleanExtra("extra_force_update_point", true)

    return if (isNewNavigation()) {
      NewNavigationArgs(waypoint, pointPosition, forceUpdatePoint).build()
    } else {
      LegacyNavigationArgs(waypoint, pointPosition).build()
    }
  }

  private fun initNavigationGraph(initialWaypoint: WaypointResponse? = null) {
    val navController = findNavController(R.id.navHostContainer)

    val navGraph = navController.navInflater.inflate(R.navigation.address_search_graph)
      .apply {
        setStartDestination(this@AddressSearchActivity.startDestinationId)
      }

    val navigationArgs = buildNavigationArgs(initialWaypoint)

    // Runs again on every waypoint emission, replacing the current graph and its back stack.
    navController.setGraph(navGraph, navigationArgs)
  }

  //WaypointSelectListener
  override fun onWaypointSelected(position: Int, waypoint: WaypointResponse) {
    // In order mode the activity stays open here and closes only when finished emits.
    if (hasOrderIds()) {
      val orderId = parseOrderId()
      val number = parseNumber()
      viewModel.updateWaypoint(orderId, number, waypoint)
    } else {
      val intent = Intent()
      intent.putExtra("extra_waypoint", waypoint)
      intent.putExtra("extra_position", position)
      setResult(Activity.RESULT_OK, intent)
      finish()
    }
  }

  override fun onBackPressed() {
    val navHostFragment = supportFragmentManager.findFragmentById(R.id.navHostContainer)
    val currentFragment = navHostFragment?.childFragmentManager?.primaryNavigationFragment

    // The current screen may consume the back press itself
    val handled = (currentFragment as? BackPressHandler)?.handleBackPressed() ?: false

    if (!handled) {
      super.onBackPressed()
      setResult(Activity.RESULT_CANCELED)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // A null binding ends onCreate early, so no observers are attached.
    binding = inflateBinding(bind = ActivityAddressSearchBinding::inflate, fitsSystemWindows = false) ?: return

    // Null only on first creation, so rotation does not log the event again.
    if (savedInstanceState == null) {
      analytics.logEvent("pSearchMark")
    }

    if (isNewNavigation()) {
      // Example: config disabled, tablet, not locked gives true; any other mix gives false.
      val dark = !configurationApk.isEnabled && isTablet && !isLocked
      setLightMode(dark)
    }

    if (hasOrderIds()) {
      val orderId = parseOrderId()
      val orderNumber = parseNumber()
      viewModel.loadOrder(orderId, orderNumber)
    } else {
      initNavigationGraph()
    }

    viewModel.progress.observe(this) { show ->
      val visibility = if (show) View.VISIBLE
      else View.GONE
      binding.progressFragmentLoad.visibility = visibility
    }

    viewModel.error.observe(this) { exception ->
      errorMessage(exception)?.let { message -> showMessage(message) }
    }

    viewModel.waypoint.observe(this) { response -> initNavigationGraph(response) }

    viewModel.canceled.observe(this) {
      setResult(Activity.RESULT_CANCELED)
    }

    viewModel.finished.observe(this) { finish() }
  }

  companion object {
    fun createIntent(
      context: Context,
      initialWaypoint: WaypointResponse?,
      pointPosition: Int,
      closeWhenOrderInactive: Boolean,
      forcedUpdatePoint: Boolean
    ): Intent {
      val intent = intentOf(
        "extra_position" to pointPosition,
        "extra_close_when_order_inactive" to closeWhenOrderInactive,
        "extra_force_update_point" to forcedUpdatePoint
      )
      intent.setClass(context, AddressSearchActivity::class.java)
      // Leaving the extra out lets buildNavigationArgs fall back to the waypoint loaded for the
      // order.
      if (initialWaypoint != null) {
        intent.putExtra("extra_waypoint", initialWaypoint)
      }
      return intent
    }
  }
}
