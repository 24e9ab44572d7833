package cancellation

import com.priravik.network.client.HttpClient
import com.priravik.network.client.HttpMethod
import com.priravik.network.client.RequestBuilder
import json.JsonProvider
import kotlinx.serialization.builtins.serializer

/**
 * Cancels the driver's order on the server ("OrderCancel", the cancel screen's command, in the
 * newer client's form: the order as ID; auto=1 when the app cancels it by itself, e.g. an
 * assignment not answered in time). Gives the server's answer.
 */
class CancelOrderInteractor(private val httpClient: HttpClient) {

    suspend fun cancelOrder(orderId: Long, cancelType: String, isAutomatic: Boolean): String {
        val body = httpClient.send("OrderCancel", RequestBuilder().apply {
            method(HttpMethod.GET)
            params("ID" to orderId, "reason" to cancelType, "auto" to if (isAutomatic) 1 else 0)
        }).body() ?: return ""
        return JsonProvider.json().decodeFromString(String.serializer(), body)
    }
}
