package menumodel

/** The driver's cars that the commission may count (com.quararo.menu.ChangeDriverAutoFragment), the counted one selected. */
data class ChangeDriverAutoState(val items: List<Item>) {
    data class Item(val id: String, val title: String, val subtitle: String, val selected: Boolean)
}
