package com.quararo.zones_groups.orderlist

import com.priravik.network.client.HttpClient
import errors.ServerException
import orders.Order
import org.json.JSONArray
import org.json.JSONObject

/** The server's side of the order list: a group's waiting orders, and giving back an order the driver requested. */
class OrderListRepository(private val httpClient: HttpClient) {

    /** The orders waiting in the zone or order list ("Orders?zone="), in the server's order. */
    suspend fun orders(groupId: String): List<Order> {
        val items = JSONArray(httpClient.body("Orders", "zone" to groupId))
        return (0 until items.length()).map { items.getJSONObject(it) }.map {
            Order(it.getString("k").toLong(), it.optString("v"), it.optString("s") == "1", it.optString("u") == "1")
        }
    }

    /** Gives back a requested order not yet accepted ("RequestCancel?id="); the server's message, or its refusal thrown. */
    suspend fun cancelRequest(orderId: Long): String {
        val reply = JSONObject(httpClient.body("RequestCancel", "id" to orderId))
        if (!reply.optBoolean("s"))
            throw ServerException(reply.optString("m"))
        return reply.optString("m")
    }
}
