package domain

/**
 * The services' organization of the driver (com.quararo.services.OrganizationFragment): its name, the
 * driver's balance there, whether his work in it is paused; its details and his transactions in it.
 */
data class Organization(
    val id: Long,
    val name: String,
    val balance: Balance,
    val paused: Boolean,
) {
    data class Balance(val amount: Double)
}

/**
 * One of an organization's details: a phone (canCall), a site or a text to share, an account number
 * to copy (canOpen), an address (canNavigate); a plain line leads nowhere.
 */
data class DetailItem(
    val kind: String,
    val title: String,
    val subtitle: String,
    /** the organization's name: whom a call goes to */
    val name: String,
    val phone: Phone?,
    val link: String,
    val text: String,
    val canCall: Boolean,
    val canOpen: Boolean,
    val canNavigate: Boolean,
) {
    data class Phone(val number: String)
}

/**
 * One of the driver's transactions in an organization: its details (category with its colour, title,
 * number, date) and status (with its colour); a pending request or a running service is clickable
 * (withdrawn or stopped), and the number line shows once the organization has numbered it.
 */
data class Transaction(
    val id: Long,
    val details: Details,
    val status: Status,
    val showSubInfo: Boolean,
    val isClickable: Boolean,
) {
    data class Details(val category: Category, val title: String, val number: Long, val date: String)

    data class Category(val name: String, val color: String)

    data class Status(val code: String, val title: String, val style: Style)

    data class Style(val color: String)
}
