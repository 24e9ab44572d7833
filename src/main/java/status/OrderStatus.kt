package status

/** An order's state as the server names it (GetOrderDetail's "status"). */
enum class OrderStatus(val code: String) {
    UNFORMED("unformed"), WAITING("waiting"), OFFERED("offered"), ASSIGNED("assigned"),
    COMPLETED("completed"), CANCELLED("cancelled"), UNKNOWN("");

    companion object {
        @JvmStatic
        fun from(code: String?): OrderStatus = entries.firstOrNull { it.code == code } ?: UNKNOWN
    }
}
