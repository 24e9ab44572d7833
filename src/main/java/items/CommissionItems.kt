package items

/** The rows of the commissions in detail (com.quararo.commission.info.CommissionListFragment). */

/** The list's header with its info and history buttons; collapsed when the plan has no periods. */
data class HeaderItem(val title: String, val isCollapsed: Boolean)

/** A period's commission: its sum and whether it is paid. */
data class CardItem(val id: Long, val title: String, val start: String, val end: String, val sum: String, val paid: Boolean)

/** A section's text (what is to pay). */
data class SectionItem(val text: String)

/** The button that pays the commission of the section before it. */
data class ButtonItem(val title: String)
