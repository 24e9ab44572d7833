/*
 * Keeps one screen's order list in stateData, rebuilt by publish() from the fields below whenever
 * a load, the new-order marks, the search query or the empty text changes. Only load() writes
 * orders, and newIds is written by load() and the new-orders click alone; load() runs on
 * ScreenStarted and then from one polling coroutine in viewModelScope. Screen actions come in
 * through onAction, and one-shot results (navigation, errors, messages, scrolling) leave through
 * events. Server calls started from onAction go through run, so their failures become ShowError.
 */
package com.quararo.zones_groups.orderlist

import analytics.Analytics
import analytics.AnalyticsStore
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import autoassign.AutoAssignRepository
import com.quararo.zones_groups.ZonesGroupsRepository
import common.launchSafely
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import livedata.SingleLiveEvent
import orderitems.OrderListItem
import orders.Order
import params.Params
import kotlin.coroutines.cancellation.CancellationException

/**
 * The orders of one group (a zone or an order list) from the server, loaded when the screen starts
 * and again every POLL_MILLIS: orders that came since are counted as new until the driver goes to
 * them; the search filters the list by the orders' text. While the driver's orders are
 * auto-assigned the list is in search mode (the server searches for the driver). An order the driver
 * requested (from its detail), once announced, asks for the advertising onboarding until the driver
 * has approved it; declining gives the order back. The list's opening event is kept for the screen
 * (analytics.AnalyticsStore) to be reported again when it is shown again.
 */
class OrderListViewModel(
    private val group: OrderListArgs.OrderGroupInfo,
    private val repository: OrderListRepository,
    private val groups: ZonesGroupsRepository,
    private val autoAssign: AutoAssignRepository,
    private val analytics: Analytics,
    private val analyticsStore: AnalyticsStore,
    private val screen: Class<*>
) : ViewModel() {

    class Factory(
        private val repository: OrderListRepository,
        private val groups: ZonesGroupsRepository,
        private val autoAssign: AutoAssignRepository,
        private val analytics: Analytics,
        private val analyticsStore: AnalyticsStore,
        private val screen: Class<*>
    ) {
        /**
         * Only the group differs per screen; the other dependencies are held by the factory and
         * passed to each view model it creates.
         */
        fun create(group: OrderListArgs.OrderGroupInfo) = OrderListViewModel(group, repository, groups, autoAssign, analytics, analyticsStore, screen)
    }

    data class State(
        val isSearchMode: Boolean = false,
        val newOrdersCount: Int = 0,
        val hasNewOrders: Boolean = false,
        val listItems: List<OrderListItem> = emptyList(),
        val orders: List<Order> = emptyList()
    )

    sealed class Event {
        class ShowError(val error: Throwable) : Event()
        class ShowMessage(val text: String) : Event()
        class ScrollTo(val position: Int) : Event()
        object OpenZones : Event()
        object OpenAdvertising : Event()
        class OpenOrderDetail(val orderId: Long) : Event()
    }

    sealed class Action {
        class SearchVisibilityChanged(val isVisible: Boolean) : Action()
        object ZonesButtonClick : Action()
        object NewOrdersClick : Action()
        class OrderClick(val order: Order) : Action()
        class OrderMenuClick(val order: Order) : Action()
        class ErrorMessage(val error: Throwable) : Action()
        class EmptyMessage(val text: String) : Action()
        class SearchQueryChanged(val query: String, val mode: ListModes.ListMode) : Action()
        class SearchExpanded(val mode: ListModes.ListMode) : Action()
        class RequestedOrderShow(val order: Order) : Action()
        object RequestedOrderCanceled : Action()
        object ScreenStarted : Action()
    }

    /**
     * Starts as an empty State, so observers get a value before the first load finishes.
     */
    private val stateData = MutableLiveData(State())
    val state: LiveData<State> = stateData

    val events = SingleLiveEvent<Event>()

    /**
     * Null until the first load succeeds: load() uses this to tell the first load from later ones,
     * and publish() to hold back the empty row until something was loaded.
     */
    private var orders: List<Order>? = null
    /**
     * Ids of loaded orders the driver hasn't gone to yet, kept only while each order is still in
     * the latest load.
     */
    private var newIds = emptySet<Long>()
    private var query = ""
    private var emptyText: String? = null
    private var isSearchMode = false
    private var requested: Order? = null
    private var polling: Job? = null

    fun onAction(action: Action) {
        when (action) {
            // the zones panel follows the state; nothing to change
            is Action.SearchVisibilityChanged -> Unit
            Action.ZonesButtonClick -> events.value = Event.OpenZones
            Action.NewOrdersClick -> {
                // The position is taken before newIds is cleared, since afterwards no item is
                // marked new; if no new order is shown (for example, all are filtered out by the
                // search) it is -1 and only the marks are cleared.
                val position = stateData.value?.listItems.orEmpty().indexOfFirst { it is OrderListItem.OrderItem && it.order.id in newIds }
                newIds = emptySet()
                publish()
                if (position >= 0)
                    events.value = Event.ScrollTo(position)
            }
            is Action.OrderClick -> events.value = Event.OpenOrderDetail(action.order.id)
            is Action.OrderMenuClick -> events.value = Event.OpenOrderDetail(action.order.id)
            is Action.ErrorMessage -> events.value = Event.ShowError(action.error)
            is Action.EmptyMessage -> if (emptyText != action.text) {
                emptyText = action.text
                // Before the first load the text is only stored, and the first publish() picks it
                // up.
                if (orders != null)
                    publish()
            }
            is Action.SearchQueryChanged -> if (query != action.query) {
                query = action.query
                publish()
            }
            is Action.SearchExpanded -> analytics.track("sOrderSearch", Params.of("mode", action.mode.name))
            is Action.RequestedOrderShow -> {
                requested = action.order
                // This run is the class's own, which launches the block in viewModelScope and
                // turns a thrown exception into ShowError.
                run {
                    if (!groups.advertising().approved)
                        events.value = Event.OpenAdvertising
                }
            }
            // Without a requested order the action does nothing; requested is cleared before the
            // server call, so a repeated cancel finds null and sends nothing.
            Action.RequestedOrderCanceled -> requested?.let { order ->
                requested = null
                run {
                    // The server's reply text is shown as the message, then the list is loaded
                    // again.
                    events.value = Event.ShowMessage(repository.cancelRequest(order.id))
                    load()
                }
            }
            Action.ScreenStarted -> {
                // Each start loads at once, and a failure of this load shows an error.
                run { load() }
                // The polling coroutine is started once per view model and ends with
                // viewModelScope; later starts don't add another.
                if (polling == null)
                    polling = viewModelScope.launch {
                        while (true) {
                            // Waits first, since the load just above already covers the start.
                            delay(POLL_MILLIS)
                            try {
                                load()
                            } catch (e: CancellationException) {
                                throw e
                            } catch (e: Exception) {
                                // the next round tries again
                            }
                        }
                    }
            }
        }
    }

    /** The group's orders and the driver's auto-assignment from the server; the orders not in the last load are new. */
    private suspend fun load() {
        val loaded = repository.orders(group.key)
        isSearchMode = autoAssign.state().enabled
        val ids = loaded.map { it.id }.toSet()
        val previous = orders
        // Example: previous ids {1,2}, newIds {} and loaded {2,3} give newIds {3}; a next load of
        // {3,4} gives ({3}+{4})∩{3,4} = {3,4}, so an order stays new across loads and drops out
        // once it leaves the list. On the first load nothing counts as new.
        newIds = if (previous == null) emptySet() else (newIds + (ids - previous.map { it.id }.toSet())).intersect(ids)
        orders = loaded
        if (previous == null) {
            // Only the first load records the opening event: it is stored for the screen so it can
            // be reported again, and tracked now with the group and the number of orders.
            val event = AnalyticsStore.Event("pOrderList", Params.of("group", group.key).put("orders", loaded.size))
            analyticsStore.put(screen, event)
            analytics.track(event.name, event.params)
        }
        publish()
    }

    private fun publish() {
        val all = orders.orEmpty()
        // A blank query shows every order; otherwise the trimmed query must occur in the order's
        // text, ignoring case.
        val shown = all.filter { query.isBlank() || it.text.contains(query.trim(), ignoreCase = true) }
        val items: List<OrderListItem> = shown.map { OrderListItem.OrderItem(it, it.id in newIds) }
        val empty = emptyText
        val state = State(
            isSearchMode = isSearchMode,
            newOrdersCount = newIds.size,
            hasNewOrders = newIds.isNotEmpty() && query.isBlank(),
            listItems = if (orders != null && items.isEmpty() && empty != null) listOf(OrderListItem.Empty(empty)) else items,
            orders = all
        )
        stateData.value = state
    }

    private fun run(block: suspend () -> Unit) {
        // Exceptions other than cancellation from the block become a ShowError event instead of
        // reaching the scope.
        viewModelScope.launchSafely({ events.value = Event.ShowError(it) }) {
            block()
        }
    }

    companion object {
        const val POLL_MILLIS = 15_000L
    }
}
