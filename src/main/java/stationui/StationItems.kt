package stationui

/** A pump of the station: its number on the station, whether it works. */
data class GasPump(val id: String, val number: Int, val isAvailable: Boolean)

/** A price per litre, and as it is shown. */
data class Price(val value: Double, val formatted: String)

/** A fuel of the pump with its price. */
data class FuelType(val id: String, val name: String, val price: Price)

data class GasPumpItem(val gasPump: GasPump, val isSelected: Boolean)

data class FuelTypeItem(val fuelType: FuelType, val isSelected: Boolean)
