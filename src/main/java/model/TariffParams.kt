package model

/** The tariffs of the commission plan offered on ChangeTariffFragment, the one to apply checked. */
data class TariffParams(val items: List<Option>) {
    data class Option(val id: String, val title: String, val isChecked: Boolean)
}
