package com.quararo.zones_groups.orderlist

/** What a list's search looks through: the orders of an order list or of a zone. */
object ListModes {
    enum class ListMode { ORDER, ZONE }
}
