package organizations

/** An organization the driver may send money from (TransferOrganizations), with the driver's balance there. */
data class OrganizationItem(val id: String, val name: String, val balance: String)
