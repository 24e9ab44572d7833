package com.priravik.driver.feature.order.detail

import com.priravik.network.client.HttpClient
import org.json.JSONObject

/** The server's side of the order detail screen. */
class OrderDetailRepository(private val httpClient: HttpClient) {

    /** The order with its state ("GetOrderDetail"). */
    suspend fun order(orderId: Long): Order {
        val body = httpClient.body("GetOrderDetail", "id" to orderId)
        return Order.fromJson(JSONObject(body))
    }

    /** The driver asks for the waiting order ("Request", as the old order screen does); the server's answer. */
    suspend fun request(orderId: Long): String =
        httpClient.body("Request", "id" to orderId)
}
