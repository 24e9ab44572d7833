package groups

/** An item of a group (a zone or an order list) as the sort screen (SortZonesActivity) shows it. */
sealed class GroupItem {
    data class Existing(val id: String, val name: String) : GroupItem()
}
