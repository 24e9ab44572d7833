/*
 * Fetches the additional prices for one order by sending a GET named GetAddPrices with the order
 * id as ID, decoding the response body as a JSON list of strings and returning that list as the
 * result of request().
 */
package com.priravik.driver.feature.commandinvoker.command.order.complete

import com.priravik.remote.dto.ApiResponse
import com.priravik.driver.feature.commandinvoker.command.common.request.RCommand
import com.priravik.network.client.HttpClient
import com.priravik.network.client.HttpMethod
import com.priravik.network.client.RequestBuilder
import json.JsonProvider

open class GetAddPricesCommand(private val orderId: String, private val httpClient: HttpClient) :
    RCommand<List<String>>() {
    override suspend fun request(): List<String> = httpClient.send("GetAddPrices",
        RequestBuilder().apply {
            method(HttpMethod.GET)
            params("ID" to orderId)
        }).run {
        val handler = httpClient.handler()
        // A missing body makes request() throw a bare Exception instead of returning an empty
        // list.
        val body = body() ?: throw Exception()
        val result = JsonProvider.json().decodeFromString<List<String>>(body)
        // Error payloads are passed to the client's handler together with the headers.
        val decoded: Any? = result
        if (decoded is ApiResponse) {
            handler.handle(decoded, headers())
        }
        result
    }
}
