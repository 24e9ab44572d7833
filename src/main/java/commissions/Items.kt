package commissions

import model.Commission

/** A row of the commissions screen (com.quararo.menu.CommissionsFragment); ids are unique over all kinds of rows. */
sealed interface ListItem {
    val id: String
}

/** Whether the driver works under a commission plan (isActive) and it is charged now (isChecked). */
data class StatusItem(override val id: String, val isActive: Boolean, val isChecked: Boolean) : ListItem

/** A commission card (CommissionView): amount, the card opens its group; value, the card closes it. */
data class AmountItem(override val id: String, val commission: Commission, val amount: Boolean, val value: Boolean) : ListItem

/** The button that switches the commission off (isEnabled) or on. */
data class IconButtonItem(override val id: String, val isEnabled: Boolean) : ListItem

/** What a row of the screen offers: its id and text. */
data class Action(val id: String, val title: String)

data class ActionItem(override val id: String, val action: Action) : ListItem

/** The text of a row, and the page it opens (LinkItem). */
data class Info(val title: String, val description: String, val url: String = "")

data class NavigableItem(override val id: String, val info: Info, val isNavigable: Boolean) : ListItem

data class LinkItem(override val id: String, val info: Info, val isNavigable: Boolean) : ListItem

data class IconItem(override val id: String) : ListItem

data class DividerItem(override val id: String) : ListItem

data class Icon(val url: String)

/** An entry with an image (icon) that opens its page (url). */
data class Entry(val title: String, val icon: Icon?, val url: String)

data class ImageItem(override val id: String, val entry: Entry, val hasBottomMargin: Boolean) : ListItem

/** A page to open in the browser. */
data class Link(val url: String)
