package com.priravik.driver.feature.order.detail

import org.json.JSONObject

/** An order as the detail screen shows it (the reply of GetOrderDetail). */
class Order(
    val id: Long?,
    val title: String?,
    val shortTitle: String?,
    val status: String?,
    val address: String?,
    val price: Double,
    val city: Named?,
    val category: Named?
) {
    /** a named part of the order: its city, its category */
    class Named(val name: String?)

    companion object {
        fun fromJson(json: JSONObject) = Order(
            id = if (json.has("id")) json.getLong("id") else null,
            title = json.optString("title").ifEmpty { null },
            shortTitle = json.optString("short_title").ifEmpty { null },
            status = json.optString("status").ifEmpty { null },
            address = json.optString("address").ifEmpty { null },
            price = json.optDouble("price", 0.0),
            city = json.optJSONObject("city")?.let { Named(it.optString("name").ifEmpty { null }) },
            category = json.optJSONObject("category")?.let { Named(it.optString("name").ifEmpty { null }) }
        )
    }
}
