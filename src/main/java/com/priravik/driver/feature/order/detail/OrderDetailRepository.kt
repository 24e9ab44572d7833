package com.priravik.driver.feature.order.detail

import com.priravik.network.client.HttpClient
import com.priravik.network.client.HttpMethod
import com.priravik.network.client.RequestBuilder
import org.json.JSONObject

/** The server's side of the order detail screen. */
class OrderDetailRepository(private val httpClient: HttpClient) {

    /** The order with its state ("GetOrderDetail"). */
    suspend fun order(orderId: Long): Order {
        val body = httpClient.send("GetOrderDetail", RequestBuilder().apply {
            method(HttpMethod.GET)
            params("id" to orderId)
        }).body() ?: ""
        return Order.fromJson(JSONObject(body))
    }

    /** The driver asks for the waiting order ("Request", as the old order screen does); the server's answer. */
    suspend fun request(orderId: Long): String =
        httpClient.send("Request", RequestBuilder().apply { params("id" to orderId) }).body() ?: ""
}
