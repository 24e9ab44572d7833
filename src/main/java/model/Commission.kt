package model

/**
 * One commission as its card shows it (com.priravik.screen.menu_impl.CommissionView): a title and
 * rows of a value and its title, large for the row that matters (the sum). rows, text and isAccent
 * are the names the commissions list measures them by.
 */
data class Commission(val title: String?, val items: List<Item>) {

    val rows: List<Item> get() = items

    data class Item(val title: String, val value: String, val isLarge: Boolean) {
        val text: String get() = value
        val isAccent: Boolean get() = isLarge
    }
}
