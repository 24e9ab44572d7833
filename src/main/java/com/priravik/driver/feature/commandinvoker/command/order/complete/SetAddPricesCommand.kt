/*
 * Submits an order's additional charges (wait, length, luggage and order time) as a GET named
 * SetAddPrices, decodes the response body as a JSON string and returns it from request().
 * afterRequest then shows a toast for that string before handing it to the base RCommand handling.
 * The class is abstract, so it is only used through subclasses.
 */
package com.priravik.driver.feature.commandinvoker.command.order.complete

import com.priravik.remote.dto.ApiResponse
import com.priravik.driver.feature.commandinvoker.command.common.request.EventArgs
import com.priravik.driver.feature.commandinvoker.command.common.request.RCommand
import com.priravik.driver.feature.commandinvoker.command.common.request.showRequestStatus
import com.priravik.network.client.HttpClient
import com.priravik.network.client.HttpMethod
import com.priravik.network.client.RequestBuilder
import json.JsonProvider
import toast.ToastController

abstract class SetAddPricesCommand(
    private val orderId: String,
    private val wait: Int,
    private val length: Int,
    private val luggage: Int,
    private val orderTime: Int,
    private val httpClient: HttpClient,
    private val toastController: ToastController
) : RCommand<String>() {
    override fun afterRequest(
        data: String?,
        args: EventArgs
    ) {
        // The status toast is shown first, from the same decoded string and event args, and only
        // then does the base afterRequest run.
        toastController.showRequestStatus(data, args)
        super.afterRequest(data, args)
    }

    override suspend fun request(): String = httpClient.send("SetAddPrices",
        RequestBuilder().apply {
            method(HttpMethod.GET)
            params(
                "ID" to orderId,
                "wait" to wait.coerceAtLeast(0),
                "length" to length.coerceAtLeast(0),
                "luggage" to luggage.coerceAtLeast(0),
                "orderTime" to orderTime.coerceAtLeast(0)
            )
        }).run {
        val handler = httpClient.handler()
        // An absent body throws a bare Exception rather than yielding an empty string.
        val body = body() ?: throw Exception()
        val result = JsonProvider.json().decodeFromString<String>(body)
        // Error payloads are passed to the client's handler together with the headers.
        val decoded: Any? = result
        if (decoded is ApiResponse) {
            handler.handle(decoded, headers())
        }
        result
    }
}
