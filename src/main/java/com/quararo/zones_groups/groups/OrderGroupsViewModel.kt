/*
 * Turns the server's groups into rows for the order groups list, and the view's events into
 * navigation actions and analytics. Loads come from a polling loop that ViewStarted starts and
 * ViewStopped cancels, and from Refresh, which also reads the auto-assign state. The last groups
 * received are kept, so folding a group redraws from them without asking the server. show()
 * rebuilds the whole row list each time from those groups and the set of collapsed types.
 */
package com.quararo.zones_groups.groups

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import autoassign.AutoAssignRepository
import com.priravik.remote.dto.Groups
import com.quararo.zones_groups.GroupType
import com.quararo.zones_groups.ZonesGroupsRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import livedata.SingleLiveEvent
import tracking.Analytics
import kotlin.coroutines.cancellation.CancellationException

/**
 * The order groups (OrderGroupsFragment): the groups "orders" and "zones" from the server with
 * their items and counts, polled while the view is started; a group folds in or out, its header
 * opens its settings, the orders' edit button sorts them, the filter opens the tariff filter and an
 * item opens its orders.
 */
class OrderGroupsViewModel(
    private val repository: ZonesGroupsRepository,
    private val autoAssign: AutoAssignRepository,
    private val analytics: Analytics
) : ViewModel() {

    data class State(val items: List<GroupListItem>)

    sealed class Action {
        class OpenLink(val link: String) : Action()
        class OpenOrderList(val zone: GroupItem.GroupInfo) : Action()
        class OpenGroupSettings(val type: GroupType) : Action()
        class OpenSortZones(val type: GroupType) : Action()
        object OpenTariffFilter : Action()
    }

    sealed class Event {
        object ViewStarted : Event()
        object ViewStopped : Event()
        class TabSelected(val host: Class<*>) : Event()
        object Refresh : Event()
        object AutoPanelClicked : Event()
        class AutoPanelShown(val isShown: Boolean) : Event()
        object FilterClicked : Event()
        class ExpandClicked(val type: GroupType, val isExpanded: Boolean) : Event()
        class GroupClicked(val type: GroupType) : Event()
        object EditClicked : Event()
        class ZoneClicked(val zone: GroupListItem.Zone) : Event()
    }

    val state = MutableLiveData(State(emptyList()))
    val actions = SingleLiveEvent<Action>()
    /**
     * Starts as true and keeps its last value when reading the auto-assign state fails.
     */
    val isAutoEnabled = MutableStateFlow(true)

    /**
     * Empty until the first successful load, so folding a group before then shows no rows.
     */
    private var groups: List<Groups> = emptyList()
    /**
     * The types the driver folded, kept across loads so that polling does not unfold them.
     */
    private val collapsed = HashSet<GroupType>()
    private var polling: Job? = null

    fun onEvent(event: Event) {
        when (event) {
            // The loop waits before each load, so the first poll comes POLL_MILLIS after the
            // start.
            Event.ViewStarted -> polling = viewModelScope.launch {
                while (true) {
                    delay(POLL_MILLIS)
                    load()
                }
            }
            // Cancelling stops the loop at its delay or inside load, whose catch rethrows the
            // cancellation.
            Event.ViewStopped -> polling?.cancel()
            Event.Refresh -> viewModelScope.launch {
                load()
                // On failure the catch yields the current value, so the flag stays unchanged.
                isAutoEnabled.value = try {
                    autoAssign.state().enabled
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    isAutoEnabled.value
                }
            }
            is Event.TabSelected -> analytics.track("pListOrderTabOpen")
            Event.AutoPanelClicked -> analytics.track("bAutoPanel")
            is Event.AutoPanelShown -> if (event.isShown) analytics.track("sAutoPanel")
            Event.FilterClicked -> actions.setValue(Action.OpenTariffFilter)
            is Event.ExpandClicked -> {
                // isExpanded is the state asked for: false adds the type to collapsed and true
                // removes it.
                if (event.isExpanded) collapsed.remove(event.type) else collapsed.add(event.type)
                show()
            }
            is Event.GroupClicked -> actions.setValue(Action.OpenGroupSettings(event.type))
            Event.EditClicked -> actions.setValue(Action.OpenSortZones(GroupType.ORDERS))
            is Event.ZoneClicked -> actions.setValue(Action.OpenOrderList(event.zone.info))
        }
    }

    private suspend fun load() {
        try {
            // groups is replaced only after a successful call, so a failure keeps both it and the
            // rows shown.
            groups = repository.groups()
            show()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // no connection: the list stays as it was until the next poll
        }
    }

    private fun show() {
        val items = ArrayList<GroupListItem>()
        for (group in groups) {
            // Any type other than "orders" is shown as the zones group.
            val type = if (group.type == "orders") GroupType.ORDERS else GroupType.ZONES
            items.add(GroupListItem.Group(type, group.name, type !in collapsed))
            // A folded group shows only its header row.
            if (type in collapsed)
                continue
            for (item in group.items.orEmpty()) {
                // An item without a matching info gets an empty Groups.Info, so its counts and
                // flags take their defaults.
                val info = group.infos.orEmpty().firstOrNull { it.id == item.id } ?: Groups.Info()
                val row = Groups.ItemInfo().apply {
                    this.item = item
                    this.info = info
                }
                // For example, an item marked mine but not urgent gets Colors("#4CAF50", null).
                // The wrapped row lets GroupInfo.of build the same GroupInfo that the Java list
                // builds from its rows.
                items.add(GroupListItem.Zone(
                    GroupListItem.ZoneInfo(item.id, item.name, info.ordersCount,
                        GroupListItem.Colors(if (info.mine) MINE else null, if (info.urgent) URGENT else null)),
                    GroupItem.GroupInfo.of(row, group.type)
                ))
            }
        }
        state.value = State(items)
    }

    private companion object {
        /**
         * 15000 ms, that is 15 s, between polls.
         */
        const val POLL_MILLIS = 15000L
        const val MINE = "#4CAF50"
        const val URGENT = "#F44336"
    }
}
