/*
 * Shows the orders of one group (orders or zones) and keeps the screen in step with
 * OrderListViewModel. onCreate builds the binding and then wires the toolbar, search,
 * recommendation panel, order list, new-orders button and zones panel, each adding its own
 * observer on the same state LiveData. User input goes back to the view model as Action objects,
 * and one-shot Event objects drive toasts, scrolling and navigation. The advertising and
 * order-detail screens are opened through activity-result launchers, and a requested order is
 * confirmed with a snackbar. onStop dismisses that snackbar and arms analyticsPending, so the next
 * onResume tracks the stored analytics event.
 */
package com.quararo.zones_groups.orderlist

import extensions.errorMessage
import activityutils.inviteAndApplyTheme
import activityutils.setPositionTransitionVerticalPadding
import activityutils.toast
import analytics.Analytics
import analytics.AnalyticsStore
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.GridLayoutManager
import base.BaseActivity
import com.quararo.zones_groups.advertising.UniversalAdvertisingOnboardingActivity
import com.quararo.zones_groups.groups.GroupItem
import com.priravik.driver.feature.order.detail.OrderDetailActivity
import com.priravik.driver.widgets.ScrollingTextView
import com.priravik.screen.zones_groups_impl.databinding.ActivityOrderListBinding
import di.ViewModelProviderFactory
import dimens.dpToPx
import dimens.dpToPxF
import dimens.stopPropagationIn
import drawables.tintDrawable
import com.quararo.zones_groups.GroupType
import intents.intentOf
import navigation.Navigator
import orderitems.OrderListAdapter
import orders.Order
import recommendations.OrdersRecommendationViewModel
import recommendations.bindRecommendations
import snackbar.SnackBar
import stopwatch.AppBookStopWatch
import stopwatchsteps.AppBookStepType
import toolbaricons.AutoIconViewModel
import toolbaricons.SystemNotificationIconViewModel
import toolbaricons.bindAutoIcon
import toolbaricons.bindSystemNotificationIcon
import uiutils.ViewUtils
import uiutils.formattingLocale
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.properties.Delegates
import colors.R as ColorsR
import core.R as CoreR
import icons.R as IconsR
import menus.R as MenusR
import strings.R as StringsR

class OrderListActivity : BaseActivity() {

    @Inject
    lateinit var navigator: Navigator

    @Inject
    lateinit var viewModelFactory: OrderListViewModel.Factory

    @Inject
    lateinit var autoIconViewModelProvider: ViewModelProviderFactory<AutoIconViewModel>

    @Inject
    lateinit var ordersRecommendationViewModelProvider: ViewModelProviderFactory<OrdersRecommendationViewModel>

    @Inject
    lateinit var systemNotificationIconViewModelProvider: ViewModelProviderFactory<SystemNotificationIconViewModel>

    @Inject
    lateinit var analytics: Analytics

    @Inject
    lateinit var analyticsStore: AnalyticsStore


    /**
     * Set to true in onStop and cleared in onResume after tracking. onCreate resets it, so the
     * first resume of a new instance tracks nothing and only a return from the background does.
     */
    private var analyticsPending: Boolean = false

    /**
     * Reading this before onCreate assigns it throws IllegalStateException, so every setup method
     * must run after the assignment in onCreate.
     */
    private var binding: ActivityOrderListBinding by Delegates.notNull()

    /**
     * Parsed on first access. The !! throws when the intent lacks EXTRA_DATA, which start() always
     * supplies.
     */
    private val args: OrderListArgs by lazy {
        intent.getParcelableExtra<OrderListArgs>(EXTRA_DATA)!!
    }

    /**
     * The factory lambda runs only when no OrderListViewModel exists yet in this activity's store.
     * After a configuration change the retained model is reused and the injected factory is not
     * called again.
     */
    private val orderListViewModel: OrderListViewModel by viewModels {
        OrderListViewModelFactory { viewModelFactory.create(args.orderGroupInfo) }
    }

    private val autoIconViewModel: AutoIconViewModel by viewModels {
        AutoIconViewModelFactory { autoIconViewModelProvider.get() }
    }

    private val ordersRecommendationViewModel: OrdersRecommendationViewModel by viewModels {
        RecommendationViewModelFactory { ordersRecommendationViewModelProvider.get() }
    }

    private val systemNotificationViewModel: SystemNotificationIconViewModel by viewModels {
        SystemNotificationViewModelFactory { systemNotificationIconViewModelProvider.get() }
    }

    /**
     * Maps the group type to the list mode sent with the search actions: ORDERS gives ORDER and
     * ZONES gives ZONE.
     */
    private val listMode by lazy {
        when (args.orderGroupInfo.type) {
            GroupType.ORDERS -> ListModes.ListMode.ORDER
            GroupType.ZONES -> ListModes.ListMode.ZONE
        }
    }

    /**
     * Registering in field initializers meets the rule that registerForActivityResult runs before
     * the activity reaches STARTED.
     */
    private val advertisingLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onAdvertisingResult)

    private val orderDetailLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::handleRequestedOrderResult)

    companion object {
        private const val EXTRA_DATA = "extra_zone_info"

        // Copies type, name, id, locationUid and order and driver counts from the group into
        // OrderListArgs, with the search flag alongside, and targets the intent at this activity
        // with setClass.
        fun start(context: Context, itemInfo: GroupItem.GroupInfo) {
            context.startActivity(
                intentOf(
                    EXTRA_DATA to OrderListArgs(
                        OrderListArgs.OrderGroupInfo(
                            itemInfo.group.type,
                            itemInfo.group.name,
                            itemInfo.groupId,
                            itemInfo.group.locationUid,
                            itemInfo.group.ordersCount,
                            itemInfo.group.driversCount
                        ),
                        itemInfo.group.isSearchAvailable
                    )
                ).apply {
                    setClass(context, OrderListActivity::class.java)
                }
            )
        }
    }

    /**
     * Tints the back arrow with the toolbar icon colour. The navigation icon and the title view
     * both call onBackPressed, which goes through the back dispatcher, so the search callback
     * collapses an open search before the activity can finish.
     */
    private fun setupToolbar(toolbar: Toolbar, view: View) {
        val drawable = ContextCompat.getDrawable(this, IconsR.drawable.ic_arrow_back)
        val colors = ColorStateList.valueOf(getColor(ColorsR.color.toolbar_icon))
        toolbar.navigationIcon = tintDrawable(drawable, colors)
        toolbar.setNavigationOnClickListener(::onNavigationBackClick)
        view.setOnClickListener(::onBackButtonClick)
    }

    private fun onNavigationBackClick(view: View) {
        onBackPressed()
    }

    private fun onBackButtonClick(view: View) {
        onBackPressed()
    }

    /**
     * Each state emission reports the current search mode back to the view model with
     * SearchVisibilityChanged. The zones panel is visible only while search mode is on.
     */
    private fun observeListState() {
        ViewUtils.removeClippings(binding.vZonesPanel.root)
        binding.vZonesPanel.bShowZones.setOnClickListener(::onZonesButtonClick)
        orderListViewModel.state.observe(this) {
            orderListViewModel.onAction(
                OrderListViewModel.Action.SearchVisibilityChanged(
                    it.isSearchMode
                )
            )

            binding.vZonesPanel.root.isVisible = it.isSearchMode
        }
    }

    /**
     * Reports the click to the view model and opens the auto info screen directly, not through an
     * event.
     */
    private fun onZonesButtonClick(view: View) {
        orderListViewModel.onAction(OrderListViewModel.Action.ZonesButtonClick)
        navigator.openAutoInfo(this)
    }

    /**
     * Adds 80dp of bottom padding to the list whenever newOrdersCount is non-zero, so the floating
     * button does not cover the last rows. The button shows only when the count is positive and
     * hasNewOrders is true. Checking visibility first keeps the animation from replaying on every
     * emission. For example, with count 3 and the button gone, the text is formatted with 3, the
     * appear animation plays and the button becomes VISIBLE. A second emission with count 4 only
     * updates the text.
     */
    private fun setupNewOrdersButton() {
        val animTime = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        orderListViewModel.state.observe(this) {
            if (it.newOrdersCount == 0) {
                binding.rvOrders.setPadding(0, 0, 0, 0)
            } else {
                binding.rvOrders.setPadding(0, 0, 0, dpToPx(80))
            }
            if (it.newOrdersCount > 0 && it.hasNewOrders) {
                val label = getString(StringsR.string.new_orders_count)
                binding.newOrdersButton.text =
                    String.format(formattingLocale(Locale.getDefault()), label, it.newOrdersCount)
                if (binding.newOrdersButton.visibility != View.VISIBLE) {
                    val anim = AnimationUtils.loadAnimation(this, CoreR.anim.appear).apply {
                        duration = animTime
                    }
                    binding.newOrdersButton.startAnimation(anim)
                    binding.newOrdersButton.visibility = View.VISIBLE
                }
            } else {
                if (binding.newOrdersButton.visibility == View.VISIBLE) {
                    val anim = AnimationUtils.loadAnimation(this, CoreR.anim.disappear).apply {
                        duration = animTime
                    }
                    binding.newOrdersButton.startAnimation(anim)
                    binding.newOrdersButton.visibility = View.GONE
                }
            }
        }
        binding.newOrdersButton.setOnClickListener(::onNewOrdersClick)
        // Sets a 16dp vertical padding through setPositionTransitionVerticalPadding.
        binding.newOrdersButton.setPositionTransitionVerticalPadding(
            dpToPxF(
                16
            )
        )
    }

    private fun onNewOrdersClick(view: View) {
        orderListViewModel.onAction(OrderListViewModel.Action.NewOrdersClick)
    }

    /**
     * Each adapter callback becomes a view model action. The empty callback passes the localized
     * "orders_empty" text with it.
     */
    private fun setupOrdersList() {
        val listAdapter = OrderListAdapter(
            onItemClick = { orderListViewModel.onAction(OrderListViewModel.Action.OrderClick(it)) },
            onMenuClick = { orderListViewModel.onAction(OrderListViewModel.Action.OrderMenuClick(it)) },
            onError = { orderListViewModel.onAction(OrderListViewModel.Action.ErrorMessage(it)) },
            onEmpty = {
                orderListViewModel.onAction(
                    OrderListViewModel.Action.EmptyMessage(getString(StringsR.string.orders_empty))
                )
            }
        )
        binding.rvOrders.adapter = listAdapter
        // With no item animator, list updates appear at once, without change animations.
        binding.rvOrders.itemAnimator = null
        binding.rvOrders.setItemViewCacheSize(6)

        // The layout manager state is saved before submitList and restored in its commit callback,
        // which runs after the diff is applied. This keeps the scroll position when items are
        // inserted above the visible rows. The cast throws ClassCastException if the layout gives
        // rvOrders any other layout manager.
        orderListViewModel.state.observe(this) { state ->
            val layoutManager = binding.rvOrders.layoutManager as GridLayoutManager
            // keep the scroll position across list updates
            val listState = layoutManager.onSaveInstanceState()
            listAdapter.submitList(state.listItems) {
                layoutManager.onRestoreInstanceState(listState)
            }
        }
    }

    private fun setupRecommendationPanel() {
        binding.vOrdersRecommendationPanel.bindRecommendations(
            lifecycleOwner = this,
            model = ordersRecommendationViewModel,
            onRecommendation = { navigator.openRecommendation(this, it) }
        )
    }

    /**
     * In search mode the action view is collapsed and the menu item hidden. Otherwise the item is
     * shown only when args.searchAvailable is true.
     */
    private fun setupSearch(item: MenuItem) {
        orderListViewModel.state.observe(this, Observer { state ->
            if (state.isSearchMode) {
                item.collapseActionView()
                item.isVisible = false
            } else {
                item.isVisible = args.searchAvailable
            }
        })

        // The action view is configured only when it is a SearchView. An unlimited maxWidth lets
        // it fill the toolbar.
        item.actionView.let {
            if (it !is SearchView) return@let
            it.maxWidth = Int.MAX_VALUE
            it.queryHint = getString(StringsR.string.search_hint)
            it.stopPropagationIn()
            it.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Every text change is sent with the list mode. A null query is sent as an empty
                // string.
                override fun onQueryTextChange(query: String?): Boolean {
                    orderListViewModel.onAction(
                        OrderListViewModel.Action.SearchQueryChanged(
                            query.orEmpty(),
                            listMode
                        )
                    )
                    return true
                }

                // Returning false on submit leaves submit handling to SearchView's default
                // behaviour.
                override fun onQueryTextSubmit(query: String?): Boolean = false
            })
            item.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                // Created disabled and added once to the dispatcher when this listener is built,
                // with no lifecycle owner. It is enabled on expand and disabled on collapse, so
                // back collapses the search only while it is expanded.
                private val callback = object : OnBackPressedCallback(false) {
                    override fun handleOnBackPressed() {
                        item.collapseActionView()
                    }
                }

                init {
                    onBackPressedDispatcher.addCallback(callback)
                }

                // Returning true lets the collapse go ahead.
                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    callback.isEnabled = false
                    return true
                }

                // Returning true lets the expand go ahead, after SearchExpanded is reported and
                // the back callback is enabled.
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    orderListViewModel.onAction(
                        OrderListViewModel.Action.SearchExpanded(
                            listMode
                        )
                    )
                    callback.isEnabled = true
                    return true
                }
            })
        }
    }


    /**
     * Inflates the order_list menu into the layout's toolbar. The !! on the title view and the
     * search item throws if the layout or menu lacks them. The title text comes from the group
     * name, and setupToolbar runs last so the title view gets its click listener.
     */
    private fun setupToolbarViews() {
        val toolbar = findViewById<Toolbar>(CoreR.id.toolbar)
        toolbar.inflateMenu(MenusR.menu.order_list)
        val textView = toolbar.findViewById<ScrollingTextView>(CoreR.id.toolbar_title)
        ViewUtils.setupScrollingTitle(textView!!)
        val searchItem = toolbar.menu.findItem(MenusR.id.action_search)
        setupSearch(searchItem!!)
        bindSystemNotificationIcon(systemNotificationViewModel, toolbar, onWarningClick = {
            navigator.openSystemNotifications(this)
        })
        bindAutoIcon(autoIconViewModel, toolbar, onAutoClick = {
            navigator.openAutoInfo(this)
        })
        textView.text = args.orderGroupInfo.name
        setupToolbar(toolbar, textView)
    }

    /**
     * A non-blank eligibility message is used as it is. A null or blank one, such as "  ", falls
     * back to the "order_requested" string. The snackbar stays 5000 ms, and its action sends
     * RequestedOrderShow with the order. If the snackbar manager reference is empty, nothing is
     * shown.
     */
    private fun showRequestedOrderMessage(order: Order, eligibilityMessage: String?) {
        val message = eligibilityMessage?.takeIf { it.isNotBlank() } ?: getString(StringsR.string.order_requested)

        getSnackBarManager().get()?.show(
            SnackBar.Tag.Main,
            message,
            TimeUnit.SECONDS.toMillis(5L),
            {
                orderListViewModel.onAction(OrderListViewModel.Action.RequestedOrderShow(order))
            }
        )
    }

    /**
     * Any result other than RESULT_OK, including RESULT_CANCELED when the user backs out, sends
     * RequestedOrderCanceled.
     */
    private fun onAdvertisingResult(result: ActivityResult) {
        if (result.resultCode != Activity.RESULT_OK)
            orderListViewModel.onAction(OrderListViewModel.Action.RequestedOrderCanceled)
    }

    /**
     * Acts only on RESULT_OK with a "requested_order_id" extra. The order is looked up in the
     * current state's orders, so if it is no longer in the list, no message is shown.
     */
    private fun handleRequestedOrderResult(result: ActivityResult) {
        val data = result.data
        if (result.resultCode != Activity.RESULT_OK || data?.hasExtra("requested_order_id") != true)
            return

        val orderId = data.getLongExtra("requested_order_id", 0L)
        val order = orderListViewModel.state.value?.orders?.find { it.id == orderId }
            ?: return

        val eligibilityMessage = data.getStringExtra("requested_order_message")
        showRequestedOrderMessage(order, eligibilityMessage)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If inviteAndApplyTheme returns null, onCreate returns before binding is assigned and
        // before any setup runs.
        val binding = inviteAndApplyTheme(ActivityOrderListBinding::inflate, false) ?: return
        // Assigned before the setup calls, because each of them reads binding.
        this.binding = binding
        ViewUtils.removeClippings(binding.root)
        analyticsPending = false
        setupToolbarViews()
        setupRecommendationPanel()
        setupOrdersList()
        setupNewOrdersButton()
        observeListState()
        orderListViewModel.events.observe(this) {
            when (it) {
                is OrderListViewModel.Event.ShowError -> toast(errorMessage(it.error))
                is OrderListViewModel.Event.ShowMessage -> toast(it.text)
                is OrderListViewModel.Event.ScrollTo -> {
                    // An offset of 0 puts the target item flush with the top of the list.
                    val manager = binding.rvOrders.layoutManager as GridLayoutManager
                    manager.scrollToPositionWithOffset(it.position, 0)
                }

                is OrderListViewModel.Event.OpenZones -> {
                    navigator.openZones(this)
                }

                is OrderListViewModel.Event.OpenAdvertising -> advertisingLauncher.launch(
                    intentOf().apply {
                        setClass(this@OrderListActivity, UniversalAdvertisingOnboardingActivity::class.java)
                    }
                )

                is OrderListViewModel.Event.OpenOrderDetail -> orderDetailLauncher.launch(
                    OrderDetailActivity.createIntent(
                        this,
                        originScreen = "LIST",
                        orderId = it.orderId,
                        locationUid = args.orderGroupInfo.code,
                        scrollToCommentsSection = orderListViewModel.state.value?.hasNewOrders ?: false
                    )
                )
            }
        }
    }

    /**
     * The flag is cleared before the store lookup, so a missing event is not retried on later
     * resumes.
     */
    override fun onResume() {
        super.onResume()
        if (analyticsPending) {
            analyticsPending = false
            val event = analyticsStore.get(OrderListActivity::class.java) ?: return
            analytics.track(event.name, event.params)
        }
    }

    /**
     * ScreenStarted is sent every time the screen becomes visible, and the stopwatch step is
     * recorded each time as well.
     */
    override fun onStart() {
        super.onStart()
        orderListViewModel.onAction(OrderListViewModel.Action.ScreenStarted)
        AppBookStopWatch.trackStep(this, AppBookStepType.OrdersList)
    }

    /**
     * Dismisses the main snackbar so a requested-order message does not outlive the visible
     * screen, then arms analytics for the next resume.
     */
    override fun onStop() {
        super.onStop()
        val snackbarManager = getSnackBarManager().get()
        snackbarManager?.dismiss(SnackBar.Tag.Main)
        analyticsPending = true
    }

    /**
     * Each of the four factories ignores modelClass and returns whatever the creator builds
     * through an unchecked cast. A mismatched type fails only where the model is used, not here.
     */
    private class OrderListViewModelFactory(
        private val creator: (CreationExtras) -> ViewModel
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            return creator.invoke(extras) as T
        }
    }

    /**
     * Same unchecked-cast wrapper, used for the auto icon model.
     */
    private class AutoIconViewModelFactory(
        private val creator: (CreationExtras) -> ViewModel
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            return creator.invoke(extras) as T
        }
    }

    /**
     * Same unchecked-cast wrapper, used for the recommendation model.
     */
    private class RecommendationViewModelFactory(
        private val creator: (CreationExtras) -> ViewModel
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            return creator.invoke(extras) as T
        }
    }

    /**
     * Same unchecked-cast wrapper, used for the system notification icon model.
     */
    private class SystemNotificationViewModelFactory(
        private val creator: (CreationExtras) -> ViewModel
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            return creator.invoke(extras) as T
        }
    }

}
