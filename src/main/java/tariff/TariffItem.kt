package tariff

/** A tariff of the tariff filter (FilterTariffActivity): checked when the driver's lists show its orders. */
data class TariffItem(val id: String, val name: String, val isChecked: Boolean)
