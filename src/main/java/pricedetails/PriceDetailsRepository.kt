/*
 * Fetches an order's price details by its id with a GET request and decodes the response body as a
 * JSON string.
 */
package pricedetails

import com.priravik.network.client.HttpClient
import com.priravik.network.client.HttpMethod
import com.priravik.network.client.RequestBuilder
import com.priravik.remote.dto.order.OrderFullInfo
import json.JsonProvider
import kotlinx.serialization.builtins.serializer

/** The text of how an order's price is made ("GetOrderPriceDetails"; empty: none). */
class PriceDetailsRepository(private val httpClient: HttpClient) {

    suspend fun getOrderPriceDetails(order: OrderFullInfo): String {
        val body = httpClient.send("GetOrderPriceDetails", RequestBuilder().apply {
            method(HttpMethod.GET)
            params("ID" to order.orderId)
        }).body() ?: return ""
        // The body is a JSON string literal: "\"a b\"" decodes to a b.
        return JsonProvider.json().decodeFromString(String.serializer(), body)
    }
}
