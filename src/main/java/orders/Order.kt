package orders

/** An order waiting in a zone or an order list (the server's "Orders" item {k, v, s, u}): s "1" of the driver's tariffs, u "1" urgent. */
data class Order(val id: Long, val text: String, val isMyTariff: Boolean, val isUrgent: Boolean)
