package model

/** An organization whose services the driver uses (the server's Organizations), with the driver's balance and cars there. */
data class OrganizationItem(
    val id: Long,
    val name: String,
    val balance: Balance,
    val description: String?,
    val cars: List<CarInOrganization>,
) {
    data class Balance(val amount: Double)
}

/** A car the driver works with in an organization: its name and colour (#rrggbb). */
data class CarInOrganization(val info: Info, val appearance: Appearance) {
    data class Info(val name: String)
    data class Appearance(val color: Color)
    data class Color(val hex: String)
}
