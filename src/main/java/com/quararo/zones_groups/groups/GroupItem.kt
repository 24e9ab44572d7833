package com.quararo.zones_groups.groups

import com.priravik.remote.dto.Groups
import com.quararo.zones_groups.GroupType

/** What the groups lists open: a group's item (a zone or an order list) with its group and counts. */
sealed class GroupItem {

    /** groupId: the item's id (the server's zone or list); group: what the order list shows of it */
    data class GroupInfo(val groupId: String, val group: Group) : GroupItem() {

        companion object {
            /** The item of a row of the Java groups list (GroupsFragment), of the group of the type ("orders", "zones"). */
            @JvmStatic
            fun of(info: Groups.ItemInfo, type: String): GroupInfo = GroupInfo(
                info.item.id,
                Group(if (type == "orders") GroupType.ORDERS else GroupType.ZONES, info.info?.tariffType ?: "", info.item.name,
                    info.info?.ordersCount ?: 0, info.info?.driversCount ?: 0, true)
            )

            /** The same, of the group its id tells: the order lists' ids start with "-" (a row of GroupsFragment). */
            @JvmStatic
            fun of(info: Groups.ItemInfo): GroupInfo = of(info, if (info.item.id.startsWith("-")) "orders" else "zones")
        }
    }

    /** locationUid: the kind of its orders (the server's tariff type) */
    data class Group(
        val type: GroupType,
        val locationUid: String,
        val name: String,
        val ordersCount: Int,
        val driversCount: Int,
        val isSearchAvailable: Boolean
    )
}
