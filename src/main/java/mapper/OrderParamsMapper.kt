package mapper

import com.priravik.driver.feature.order.detail.Order

/** An order's analytics parameters. */
object OrderParamsMapper {
    /** the order's id and state, with its price when withPrice */
    @JvmStatic
    fun toParams(order: Order, withPrice: Boolean): Map<String, String> {
        val params = linkedMapOf("order_id" to (order.id ?: 0L).toString(), "status" to (order.status ?: ""))
        if (withPrice)
            params["price"] = order.price.toString()
        return params
    }
}
