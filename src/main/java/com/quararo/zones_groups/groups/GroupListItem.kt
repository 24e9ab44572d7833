package com.quararo.zones_groups.groups

import com.quararo.zones_groups.GroupType

/** A row of the order groups list (OrderGroupsFragment): a group's header, or one of its zones. */
sealed class GroupListItem {

    data class Group(val type: GroupType, val title: String, val isExpanded: Boolean) : GroupListItem()

    data class Zone(val zone: ZoneInfo, val info: GroupItem.GroupInfo) : GroupListItem()

    /** colors: the markers at its sides ("#rrggbb"; null: none) */
    data class ZoneInfo(val id: String, val name: String, val ordersCount: Int, val colors: Colors)

    data class Colors(val left: String?, val right: String?)
}
