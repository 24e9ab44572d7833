/*
 * Shows system notifications grouped under criticality headers, with pull-to-refresh, a loading
 * bar, an empty state and error messages. onViewCreated wires the toolbar, errors, refresh,
 * navigation and list observers to LiveData on a view model built from an injected Provider, and
 * all observers are tied to the view lifecycle. The adapter has two view types: headers and
 * notification rows. Each row tints its icon by criticality and, on click, logs analytics and asks
 * the view model to open it. The view model answers through openNotificationEvent, which navigates
 * to the detail screen. Both lateinit fields must be assigned before the view model or any
 * observer is first used.
 */
package com.quararo.system_notifications

import recycler.ViewTypeBuilder as AdapterDelegate
import recycler.ItemsAdapter as DelegateAdapter
import recycler.AdapterBuilder as DelegateAdapterBuilder
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import base.BaseFragment
import com.google.android.material.progressindicator.LinearProgressIndicator
import databinding.FragmentSystemNotificationListBinding
import databinding.ItemSystemNotificationBinding
import databinding.ItemSystemNotificationHeaderBinding
import decoration.cardGroupItemDecoration
import dagger.Lazy as DeferredInstance
import insets.EdgeToEdge
import listitems.SystemNotificationHeaderItem
import listitems.SystemNotificationItem
import listitems.SystemNotificationListItem
import model.SystemNotification
import navigation.navigate
import notifications.SystemNotificationListViewModel
import notifications.SystemNotificationsAnalytics
import notificationsscreen.R
import javax.inject.Provider as InstanceProvider
import uikit.configure
import uikit.getErrorMessage
import uikit.setTint
import extensions.showMessage
import units.dpToPixels
import viewbinding.viewBinding
import design.R as DesignR
import palette.R as PaletteR
import strings.R as StringsR

class SystemNotificationListFragment : BaseFragment(R.layout.fragment_system_notification_list) {

    /**
     * Only resolved with get() when list state arrives or a row is clicked, so the analytics
     * instance is created on first use.
     */
    lateinit var systemNotificationsAnalyticsLazy: DeferredInstance<SystemNotificationsAnalytics>

    /**
     * The factory below calls get() on this, so it must be assigned before viewModel is first
     * read.
     */
    lateinit var viewModelProvider: InstanceProvider<SystemNotificationListViewModel>

    /**
     * The factory ignores modelClass and extras and returns whatever the provider gives. The
     * unchecked cast holds only because this delegate always requests
     * SystemNotificationListViewModel.
     */
    private val viewModel by viewModels<SystemNotificationListViewModel> {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(
                modelClass: Class<T>,
                extras: CreationExtras,
            ): T = viewModelProvider.get() as T
        }
    }

    /**
     * Binds to the already inflated view via requireView(), so it can only be read after the view
     * exists.
     */
    private val binding: FragmentSystemNotificationListBinding by viewBinding {
        FragmentSystemNotificationListBinding.bind(requireView())
    }

    /**
     * Read from the hosting activity's intent, not the fragment arguments. A missing extra means
     * no back action, and lazy keeps the first value read.
     */
    private val hasBackAction: Boolean by lazy {
        requireActivity().intent.getBooleanExtra("has_back_action", false)
    }

    /**
     * Built once per fragment instance and reused if the view is recreated. It starts empty until
     * listState delivers items, and each delegate maps one item class to a layout and a bind
     * function.
     */
    private val adapter: DelegateAdapter by lazy {
        val builder = DelegateAdapterBuilder(emptyList())

        val headerDelegate = AdapterDelegate<SystemNotificationHeaderItem>()
        headerDelegate.itemClass(SystemNotificationHeaderItem::class.java)
        headerDelegate.layoutResId(R.layout.item_system_notification_header)
        headerDelegate.content { item ->
            bindStatusHeader(itemView, item)
        }
        builder.add(headerDelegate)

        val notificationDelegate = AdapterDelegate<SystemNotificationItem>()
        notificationDelegate.itemClass(SystemNotificationItem::class.java)
        notificationDelegate.layoutResId(R.layout.item_system_notification)
        notificationDelegate.content { item ->
            bindNotificationItem(itemView, item)
        }
        builder.add(notificationDelegate)

        builder.build()
    }

    /**
     * Found by id on every access rather than through the generated binding.
     */
    private val toolbar: Toolbar
        get() = binding.root.findViewById(DesignR.id.toolbar)

    private val progressIndicator: LinearProgressIndicator
        get() = binding.root.findViewById(DesignR.id.progress_indicator)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        EdgeToEdge.setupForEdgeToEdge(binding.root)

        setupToolbar()

        observeErrors()

        setupSwipeRefresh()

        observeNavigation()

        observeListState()
    }

    private fun observeErrors() {
        viewModel.error.observe(viewLifecycleOwner) { error ->
            val message = requireContext().getErrorMessage(error) ?: return@observe

            showMessage(message)
        }
    }

    private fun observeNavigation() {
        viewModel.openNotificationEvent.observe(viewLifecycleOwner) { event ->
            navigate(
                SystemNotificationListFragmentDirections.openSystemNotification(event.id),
            )
        }
    }

    private fun setupToolbar() {
        toolbar.configure(
            StringsR.string.system_notifications_title,
            if (hasBackAction) requireActivity()::onBackPressed else null,
        )

        viewModel.isLoading.observe(viewLifecycleOwner) { isVisible ->
            progressIndicator.visibility = when (isVisible) {
                true -> View.VISIBLE
                false -> View.GONE
            }
        }
    }

    private fun setupSwipeRefresh() {
        binding.swipeRefreshLayout.setColorSchemeColors(requireContext().getColor(PaletteR.color.primary))
        binding.swipeRefreshLayout.setProgressBackgroundColorSchemeColor(requireContext().getColor(PaletteR.color.surface))
        // A swipe calls refresh. The spinner is then driven only by isRefreshing, so it stops when
        // the view model reports false.
        binding.swipeRefreshLayout.setOnRefreshListener(viewModel::refresh)

        viewModel.isRefreshing.observe(viewLifecycleOwner) { isRefreshing ->
            binding.swipeRefreshLayout.isRefreshing = isRefreshing
        }
    }

    private fun observeListState() {
        binding.rvSystemNotifications.adapter = adapter

        binding.rvSystemNotifications.addItemDecoration(
            cardGroupItemDecoration<SystemNotificationListItem>(requireContext()) {
                // Extra space before every header except the first one
                space(requireContext().dpToPixels(12)) { item, position ->
                    item is SystemNotificationHeaderItem && position > 0
                }

                // Dividers only between consecutive notifications of one group
                divider { item, itemPosition ->
                    when {
                        // Example: for [Header, N, N, Header, N], only position 2 passes all three
                        // checks, so the one divider sits between the two notifications of the
                        // first group.
                        itemPosition == 0 -> false
                        item is SystemNotificationHeaderItem -> false
                        // Reads the adapter's current list, so it relies on adapter.items matching
                        // what the RecyclerView is laying out.
                        adapter.items[itemPosition - 1] is SystemNotificationHeaderItem -> false
                        else -> true
                    }
                }
            },
        )

        // Runs on every emission, including the value LiveData redelivers to a new observer after
        // view recreation, so analytics may see the same state again.
        viewModel.listState.observe(viewLifecycleOwner) { listState ->
            systemNotificationsAnalyticsLazy.get().trackListState(listState)

            adapter.items = listState.items
        }

        // Empty-view and list visibility come from separate view-model flags, not from whether
        // listState.items is empty.
        viewModel.isEmptyVisible.observe(viewLifecycleOwner) { value ->
            binding.vEmpty.visibility = when (value) {
                true -> View.VISIBLE
                false -> View.GONE
            }
        }

        viewModel.isListVisible.observe(viewLifecycleOwner) { value ->
            binding.rvSystemNotifications.visibility = when (value) {
                true -> View.VISIBLE
                false -> View.GONE
            }
        }
    }

    private fun bindStatusHeader(
        itemView: View,
        item: SystemNotificationHeaderItem,
    ) {
        // Called on every bind, including for recycled views.
        EdgeToEdge.setupForEdgeToEdge(itemView)

        ItemSystemNotificationHeaderBinding.bind(itemView).run {
            // Matched by equality, so else covers Info and anything else. bindNotificationItem
            // instead needs its four is-branches to be exhaustive.
            tvTitle.text = when (item.criticality) {
                SystemNotification.Criticality.Critical -> {
                    getString(StringsR.string.system_notifications_critical)
                }
                SystemNotification.Criticality.Major -> {
                    getString(StringsR.string.system_notifications_major)
                }
                SystemNotification.Criticality.Minor -> {
                    getString(StringsR.string.system_notifications_minor)
                }
                else -> {
                    getString(StringsR.string.system_notifications_info)
                }
            }
        }
    }

    private fun bindNotificationItem(
        itemView: View,
        item: SystemNotificationItem,
    ) {
        EdgeToEdge.setupForEdgeToEdge(itemView)

        ItemSystemNotificationBinding.bind(itemView).run {
            val criticalityColor = when (item.notification.criticality) {
                is SystemNotification.Criticality.Critical -> DesignR.color.criticality_critical
                is SystemNotification.Criticality.Major -> DesignR.color.criticality_major
                is SystemNotification.Criticality.Minor -> DesignR.color.criticality_minor
                is SystemNotification.Criticality.Info -> DesignR.color.criticality_info
            }

            // The colour is resolved through the row's own context.
            ivIcon.setTint(itemView.context.getColor(criticalityColor))

            tvText.text = item.notification.text

            // The listener is replaced on each bind, so a recycled row always opens the item it
            // currently shows.
            root.setOnClickListener { view ->
                onNotificationClick(
                    item = item,
                    view = view,
                )
            }
        }
    }

    private fun onNotificationClick(
        item: SystemNotificationItem,
        view: View,
    ) {
        // The click is logged first. Navigation happens later, when the view model emits
        // openNotificationEvent.
        systemNotificationsAnalyticsLazy.get().trackNotificationClick(item.notification)

        viewModel.openNotification(item.notification)
    }
}
