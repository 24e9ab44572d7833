/*
 * Shows the order groups and their zones from OrderGroupsViewModel in a RecyclerView, together
 * with toolbar icons, an auto panel, an auto-assign timer, a system notification widget and a
 * recommendations panel. The view model's state LiveData feeds a diffing delegate adapter with two
 * row kinds, group headers and zones. Row clicks, lifecycle changes and tab selection go back to
 * the view model as Events through onEvent. The view model answers with Actions, which
 * observeActions turns into activity launches or navigator calls. The view models are
 * activity-scoped and built from injected Providers, so injection must be done before any delegate
 * is first read.
 */
package com.quararo.zones_groups.groups

import adapters.AdapterBuilder
import adapters.DelegateBuilder
import adapters.DiffBuilder
import adapters.DelegateAdapter as DslAdapter
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import autoassign.AutoAssignTimerViewModel
import autoassign.setupAutoAssignTimer
import tabs.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.quararo.zones_groups.filtertariff.FilterTariffActivity
import com.quararo.zones_groups.orderlist.OrderListActivity
import com.quararo.zones_groups.zonessort.SortZonesActivity
import com.priravik.driver.feature.systemnotifications.SystemNotificationWarningWidget
import com.priravik.screen.zones_groups_impl.R
import com.priravik.screen.zones_groups_impl.databinding.ItemGroupBinding
import com.priravik.screen.zones_groups_impl.databinding.ItemZoneBinding
import com.priravik.screen.zones_groups_impl.databinding.TabGroupsBinding
import com.priravik.viewmodel.extensions.viewModelExtrasFactory
import decoration.ItemDecorationBuilder
import format.NumberFormatter
import intents.intentOf
import javax.inject.Inject
import javax.inject.Provider
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import links.createLinkIntent
import links.startActivitySafely
import navigation.Navigator
import recommendations.OrdersRecommendationViewModel
import recommendations.setupOrdersRecommendationPanel
import systemnotifications.SystemNotificationWidgetViewModel
import tabs.doOnTabSelected
import tabtoolbar.TabToolbarHelper
import tabtoolbar.TabToolbarViewModel
import textstyle.applyTextSize
import textstyle.applyTextStyle
import toolbaricons.AutoIconViewModel
import toolbaricons.SystemNotificationIconViewModel
import toolbaricons.setupAutoIcon
import toolbaricons.setupSystemNotificationIcon
import uikit.InsetsHelper
import uikit.launchAndRepeatWithViewLifecycle
import com.quararo.zones_groups.GroupType
import designsystem.R as DesignR
import ui.R as UiR

class OrderGroupsFragment : BaseFragment(R.layout.tab_groups) {

    @Inject lateinit var navigator: Navigator

    @Inject lateinit var autoIconViewModelProvider: Provider<AutoIconViewModel>
    /**
     * The factory lambda, and so the Provider, is only used when the activity's ViewModelStore has
     * no instance yet; later reads return the stored instance.
     */
    private val autoIconViewModel: AutoIconViewModel by activityViewModels {
        viewModelExtrasFactory { autoIconViewModelProvider.get() }
    }

    @Inject lateinit var systemNotificationIconViewModelProvider: Provider<SystemNotificationIconViewModel>
    private val systemNotificationIconViewModel: SystemNotificationIconViewModel by activityViewModels {
        viewModelExtrasFactory { systemNotificationIconViewModelProvider.get() }
    }

    @Inject lateinit var autoAssignTimerViewModelProvider: Provider<AutoAssignTimerViewModel>
    private val autoAssignTimerViewModel: AutoAssignTimerViewModel by activityViewModels {
        viewModelExtrasFactory { autoAssignTimerViewModelProvider.get() }
    }

    @Inject lateinit var systemNotificationWidgetViewModelProvider: Provider<SystemNotificationWidgetViewModel>
    private val systemNotificationWidgetViewModel: SystemNotificationWidgetViewModel by activityViewModels {
        viewModelExtrasFactory { systemNotificationWidgetViewModelProvider.get() }
    }

    @Inject lateinit var viewModelProvider: Provider<OrderGroupsViewModel>
    private val groupsStateViewModel: OrderGroupsViewModel by activityViewModels {
        viewModelExtrasFactory { viewModelProvider.get() }
    }

    @Inject lateinit var tabToolbarViewModelProvider: Provider<TabToolbarViewModel>
    /**
     * Built on first access, which is in setupToolbar, so the injected provider must already be
     * set by then.
     */
    private val toolbarHelper: TabToolbarHelper by lazy { TabToolbarHelper(this, tabToolbarViewModelProvider) }

    @Inject lateinit var ordersRecommendationViewModelProvider: Provider<OrdersRecommendationViewModel>
    private val ordersRecommendationViewModel: OrdersRecommendationViewModel by activityViewModels {
        viewModelExtrasFactory { ordersRecommendationViewModelProvider.get() }
    }

    /**
     * Binds through requireView(), so it may only be read while the fragment has a view, between
     * onViewCreated and onDestroyView.
     */
    private val binding: TabGroupsBinding by viewBinding { TabGroupsBinding.bind(requireView()) }

    /**
     * setupRecycler must run before observeItems, because the state observer dereferences
     * rvGroups.layoutManager with !! and would throw if no layout manager were set yet.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        // The trailing lambda is the callback handed to the timer setup, and it opens the
        // auto-assign screen through the navigator.
        setupAutoAssignTimer(this, binding.root, viewLifecycleOwner, autoAssignTimerViewModel) {
            navigator.openAutoAssign(requireActivity())
        }
        setupSystemNotification()
        // The recycler is passed along with the panel so the panel setup can work with the group
        // list.
        setupOrdersRecommendationPanel(
            binding.vOrdersRecommendationPanel,
            viewLifecycleOwner,
            ordersRecommendationViewModel,
            { recommendation ->
                navigator.openOrdersRecommendation(requireActivity(), recommendation)
            },
            binding.rvGroups
        )
        observeActions()
        setupRecycler()
        setupAutoPanel()
        observeItems()

        // Bound to the view lifecycle rather than the fragment, so ViewStarted and ViewStopped
        // follow the view, and the observer goes away when the view is destroyed.
        viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {

            override fun onStart(owner: LifecycleOwner) {
                super.onStart(owner)
                groupsStateViewModel.onEvent(OrderGroupsViewModel.Event.ViewStarted)
            }

            override fun onStop(owner: LifecycleOwner) {
                super.onStop(owner)
                groupsStateViewModel.onEvent(OrderGroupsViewModel.Event.ViewStopped)
            }
        })

        // The event carries the class of the host activity, so the view model can tell which
        // screen the tab was selected on.
        doOnTabSelected(this) {
            groupsStateViewModel.onEvent(OrderGroupsViewModel.Event.TabSelected(requireActivity().javaClass))
        }
    }

    /**
     * Runs on every start of the fragment, so the list and the notification widget are reloaded
     * each time the screen comes back, in addition to the ViewStarted event sent by the view
     * lifecycle observer.
     */
    override fun onStart() {
        super.onStart()
        groupsStateViewModel.onEvent(OrderGroupsViewModel.Event.Refresh)
        systemNotificationWidgetViewModel.refresh()
    }

    /**
     * While the auto panel is visible, its button is returned as the anchor, so anything
     * positioned by the anchor sits relative to the button; otherwise the base class decides.
     */
    override fun getAnchorView(): View? {
        return with(binding.vAutoPanel.root) {
            if (visibility == View.VISIBLE) {
                binding.vAutoPanel.btnAuto
            } else {
                super.getAnchorView()
            }
        }
    }

    private fun observeActions() {
        // Each Action opens exactly one screen: a link, the zone's order list, group settings,
        // zone sorting or the tariff filter.
        groupsStateViewModel.actions.observe(viewLifecycleOwner) { action ->
            when (action) {
                is OrderGroupsViewModel.Action.OpenLink -> {
                    startActivitySafely(
                        this,
                        createLinkIntent(
                            requireContext(),
                            action.link
                        )
                    )
                }

                is OrderGroupsViewModel.Action.OpenOrderList ->
                    OrderListActivity.start(
                        requireActivity(),
                        action.zone
                    )

                is OrderGroupsViewModel.Action.OpenGroupSettings ->
                    navigator.openGroupSettings(requireContext(), action.type)
                is OrderGroupsViewModel.Action.OpenSortZones -> {
                    SortZonesActivity.start(requireContext(), action.type)
                }

                is OrderGroupsViewModel.Action.OpenTariffFilter -> {
                    val context = requireContext()
                    val intent = intentOf()
                    // The intent from intentOf() is made explicit by setting the target class,
                    // then started from the fragment's context.
                    intent.setClass(context, FilterTariffActivity::class.java)
                    context.startActivity(intent)
                }
            }
        }
    }

    private fun observeItems() {
        // The adapter is created once per view with an empty list; every later state is applied
        // through submitList, which diffs against the current list.
        val adapter = createAdapter(emptyList())
        binding.rvGroups.adapter = adapter
        groupsStateViewModel.state.observe(viewLifecycleOwner) { state ->
            val layoutManager = binding.rvGroups.layoutManager!!
            // Keep the scroll position across list updates
            val layoutState = layoutManager.onSaveInstanceState()
            // The layout manager state is saved before submitting and restored in the commit
            // callback, after the diff has been applied, so rows inserted or removed above the
            // viewport do not shift what the user sees.
            adapter.submitList(state.items) {
                layoutManager.onRestoreInstanceState(layoutState)
            }
        }
    }

    /**
     * A null or blank color makes the marker INVISIBLE, so it keeps its space and rows stay
     * aligned; for example "#FF0000" shows a red marker, while null or "  " hides it without
     * changing the background.
     */
    private fun applyMarkerColor(view: View, color: String?) {
        val isEmpty = color.isNullOrBlank()
        with(view) {
            visibility = if (!isEmpty) View.VISIBLE else View.INVISIBLE
            if (!isEmpty) {
                setBackgroundColor(Color.parseColor(color))
            }
        }
    }

    /**
     * With items [Group, Zone, Zone, Group], the predicate is true only at index 3, so the second
     * header gets spacing and the first row never does.
     */
    private fun setupRecycler() {
        // Spacing before every group header except the first item
        val dividerPredicate = { item: GroupListItem, position: Int ->
            item is GroupListItem.Group && position != 0
        }
        // Spacing is 10dp in pixels; at density 2.75 that is 27.5, which rounds to 28 px.
        val itemDecoration = ItemDecorationBuilder(requireContext())
            .spacing(dpToPx(10), dividerPredicate)
            .margins(top = 0, bottom = 0, predicate = dividerPredicate)
            .build()
        binding.rvGroups.addItemDecoration(itemDecoration)
        with(binding.rvGroups) {
            // One span makes the grid a plain vertical list; with itemAnimator null, list updates
            // are applied without change animations.
            layoutManager = GridLayoutManager(requireContext(), 1)
            itemAnimator = null
            setItemViewCacheSize(6)
        }
    }

    private fun setupAutoPanel() {
        // The system bars padding keeps the panel clear of the system bars.
        InsetsHelper.applySystemBarsPadding(binding.vAutoPanel.root)
        binding.vAutoPanel.btnAuto.setOnClickListener {
            // The click is reported to the view model before the auto screen is opened.
            groupsStateViewModel.onEvent(OrderGroupsViewModel.Event.AutoPanelClicked)
            navigator.openAuto(requireActivity())
        }
        launchAndRepeatWithViewLifecycle(this) {
            launch {
                // Collected only while the view is at least started; the panel is visible exactly
                // when auto is disabled, and every emission reports that visibility, so
                // AutoPanelShown(true) means the panel is shown.
                groupsStateViewModel.isAutoEnabled.collect { isEnabled ->
                    groupsStateViewModel.onEvent(OrderGroupsViewModel.Event.AutoPanelShown(!isEnabled))
                    binding.vAutoPanel.root.isVisible = !isEnabled
                }
            }
        }
    }

    private fun setupSystemNotification() {
        // The widget is looked up by id in the inflated layout, and its clicks are routed to the
        // shared widget view model.
        with(binding.root.findViewById<SystemNotificationWarningWidget>(R.id.systemNotificationWidget)) {
            setOnClick(systemNotificationWidgetViewModel::onNavigateClicked)
            setOnCloseClick(systemNotificationWidgetViewModel::onCloseClicked)
            systemNotificationWidgetViewModel.isWidgetVisible.observe(viewLifecycleOwner) { visible ->
                this.visibility = if (visible) View.VISIBLE else View.GONE
            }
            // A null notification is ignored, so the widget keeps the criticality it had before.
            systemNotificationWidgetViewModel.notification.observe(viewLifecycleOwner) { notification ->
                notification?.let { setNotificationCriticality(notification.criticality) }
            }
            systemNotificationWidgetViewModel.openNotificationsEvent.observe(viewLifecycleOwner) {
                navigator.openSystemNotifications(requireActivity())
            }
        }
    }

    private fun setupToolbar() {
        with(binding.root.findViewById<Toolbar>(UiR.id.toolbar)) {
            toolbarHelper.setup(this)
            toolbarHelper.setMenu(this, R.menu.groups)
            setOnMenuItemClickListener(::onMenuItemSelected)
            setupSystemNotificationIcon(this@OrderGroupsFragment, systemNotificationIconViewModel, this) {
                navigator.openSystemNotifications(requireActivity())
            }
            setupAutoIcon(this@OrderGroupsFragment, autoIconViewModel, this) { navigator.openAuto(requireActivity()) }
        }
    }

    /**
     * Returns true for every item, so each click counts as handled; only actionFilter is handled
     * here, and all other ids go to the toolbar helper's view model.
     */
    private fun onMenuItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionFilter -> {
                groupsStateViewModel.onEvent(OrderGroupsViewModel.Event.FilterClicked)
            }

            else -> {
                toolbarHelper.viewModel.onMenuItemClick(item.itemId)
            }
        }
        return true
    }

    private fun createAdapter(items: List<GroupListItem>): DslAdapter {
        val builder = AdapterBuilder(items)
        val diffBuilder = DiffBuilder<GroupListItem>()
        // Two groups are the same item when their types match, and two zones are the same when
        // their zone ids match; a group and a zone never match, so a change of kind at a position
        // is treated as a remove plus an insert.
        diffBuilder.areItemsTheSame { oldItem, newItem ->
            oldItem is GroupListItem.Group && newItem is GroupListItem.Group && oldItem.type == newItem.type ||
                oldItem is GroupListItem.Zone && newItem is GroupListItem.Zone &&
                oldItem.zone.id == newItem.zone.id
        }
        // Contents are compared with ==, so a row is rebound only when equals reports a
        // difference, for example a changed orders count or expanded flag.
        diffBuilder.areContentsTheSame { oldItem, newItem -> oldItem == newItem }
        builder.diffCallback(diffBuilder.build())

        val groupDelegate = DelegateBuilder<GroupListItem.Group>()
        groupDelegate.itemClass(GroupListItem.Group::class.java)
        groupDelegate.layout(R.layout.item_group)
        // itemView is the row view of the holder the content lambda runs on, and ItemGroupBinding
        // binds to it on every bind.
        groupDelegate.content { item -> bindGroupItem(itemView, item) }
        builder.addDelegate(groupDelegate)

        val zoneDelegate = DelegateBuilder<GroupListItem.Zone>()
        zoneDelegate.itemClass(GroupListItem.Zone::class.java)
        zoneDelegate.layout(R.layout.item_zone)
        zoneDelegate.content { item -> bindZoneItem(itemView, item) }
        builder.addDelegate(zoneDelegate)

        return builder.build()
    }

    private fun bindGroupItem(
        view: View,
        orderGroup: GroupListItem.Group
    ) {
        with(ItemGroupBinding.bind(view)) {
            applyTextSize(
                true,
                tvTitle
            )
            tvTitle.text = orderGroup.title
            // An expanded group shows the up arrow; a collapsed group shows the down arrow.
            ivExpand.setImageResource(
                if (orderGroup.isExpanded) DesignR.drawable.ic_arrow_up else DesignR.drawable.ic_arrow_down
            )
            // The event carries the negated flag, so tapping an expanded group sends false and
            // tapping a collapsed one sends true.
            ivExpand.setOnClickListener {
                groupsStateViewModel.onEvent(
                    OrderGroupsViewModel.Event.ExpandClicked(
                        orderGroup.type,
                        !orderGroup.isExpanded
                    )
                )
            }
            vContent.setOnClickListener {
                groupsStateViewModel.onEvent(
                    OrderGroupsViewModel.Event.GroupClicked(
                        orderGroup.type
                    )
                )
            }

            // The edit button is shown only for the ORDERS group; other groups keep it hidden, so
            // a listener left over from a recycled ORDERS row can't be tapped.
            val isOrders = orderGroup.type == GroupType.ORDERS
            btnEdit.isVisible = isOrders
            if (isOrders) {
                btnEdit.setOnClickListener { groupsStateViewModel.onEvent(OrderGroupsViewModel.Event.EditClicked) }
            }
        }
    }

    private fun bindZoneItem(
        view: View,
        zoneItem: GroupListItem.Zone
    ) {
        with(ItemZoneBinding.bind(view)) {
            // Listeners are reassigned on each bind, so a recycled row always reports the zone it
            // currently shows.
            root.setOnClickListener {
                groupsStateViewModel.onEvent(OrderGroupsViewModel.Event.ZoneClicked(zoneItem))
            }
            applyTextStyle(
                true,
                tvName,
                tvCount
            )
            tvName.text = zoneItem.zone.name
            // formatCount returns null for zero or negative counts, which leaves the count text
            // empty.
            tvCount.text = formatCount(zoneItem.zone.ordersCount)
            // The left and right markers are colored separately, and either one may be hidden on
            // its own.
            applyMarkerColor(leftMarker, zoneItem.zone.colors.left)
            applyMarkerColor(rightMarker, zoneItem.zone.colors.right)
        }
    }

    /**
     * The count is passed through NumberFormatter.normalize and parsed back to an Int before
     * formatting. For example, 0 or -5 gives null, and 12000 is above 9999, so the result is
     * formatNumber(9999) followed by "+".
     */
    private fun formatCount(count: Int): String? {
        if (count <= 0) {
            return null
        }

        val format = NumberFormatter()
        val formattedCount = Integer.parseInt(
            format.normalize(count.toString())
        )

        // Counts above 9999 are shown as "9999+"
        return if (count <= 9999) {
            format.formatNumber(formattedCount)
        } else {
            format.formatNumber(9999) + "+"
        }
    }

    private fun dpToPx(dp: Int): Int {
        // Zero returns 0 straight away; other values are multiplied by the screen density and
        // rounded to the nearest pixel, so 10dp at density 1.5 gives 15.
        return if (dp == 0) 0 else (dp * resources.displayMetrics.density).roundToInt()
    }

    companion object
}
