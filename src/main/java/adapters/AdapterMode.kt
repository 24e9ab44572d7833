package adapters

/** How a list adapter (widgets.ItemsAdapter) shows its rows. */
enum class AdapterMode {
    /** every row as it is */
    Default,
}
