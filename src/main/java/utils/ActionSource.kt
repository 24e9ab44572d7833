package utils

/** Where the driver took an order's action (sent with a status change as its "source"). */
enum class ActionSource(val value: String) {
    /** the order's actions popup (OrderActionsPopupFragment) */
    POPUP("popup")
}
