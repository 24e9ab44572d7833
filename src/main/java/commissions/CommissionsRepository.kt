package commissions

import com.priravik.network.client.HttpClient
import com.priravik.network.client.HttpMethod
import com.priravik.network.client.RequestBuilder
import com.priravik.remote.dto.commission.CommissionChoicesResponse
import com.priravik.remote.dto.commission.CommissionStatusResponse
import com.priravik.remote.dto.commission.CommissionsResponse
import errors.ServerException
import json.JsonProvider

/**
 * The server's side of the driver's commissions (the commissions screens of com.quararo.menu and
 * com.quararo.commission.info): the plan and its periods, paying a period, the plan's tariff and car.
 * A refusal (s false) is thrown as ServerException with the server's message.
 */
class CommissionsRepository(private val httpClient: HttpClient) {

    private suspend fun get(action: String, vararg params: Pair<String, Any?>): String =
        httpClient.send(action, RequestBuilder().apply {
            method(HttpMethod.GET)
            params(*params)
        }).body() ?: ""

    private suspend fun status(action: String, vararg params: Pair<String, Any?>): CommissionStatusResponse {
        val reply = JsonProvider.json().decodeFromString<CommissionStatusResponse>(get(action, *params))
        if (!reply.success)
            throw ServerException(reply.message)
        return reply
    }

    /** The plan and its periods ("Commissions"). */
    suspend fun commissions(): CommissionsResponse {
        val reply = JsonProvider.json().decodeFromString<CommissionsResponse>(get("Commissions"))
        if (!reply.success)
            throw ServerException(reply.message)
        return reply
    }

    /** Switches the commission on or off ("CommissionEnable"). */
    suspend fun enable(enabled: Boolean) {
        status("CommissionEnable", "enabled" to if (enabled) 1 else 0)
    }

    /** Pays one period from the balance ("CommissionPay"); the server's message. */
    suspend fun pay(id: Long): String = status("CommissionPay", "id" to id).message.orEmpty()

    /** The tariffs of the plan, the current one checked ("CommissionTariffs"). */
    suspend fun tariffs() = choices("CommissionTariffs")

    suspend fun setTariff(id: String) {
        status("CommissionTariffSet", "id" to id)
    }

    /** The driver's cars that the commission may count, the counted one selected ("CommissionCars"). */
    suspend fun cars() = choices("CommissionCars")

    suspend fun setCar(id: String) {
        status("CommissionCarSet", "id" to id)
    }

    /** A text about commissions ("CommissionPage"): info, support, history, or details of the period id. */
    suspend fun page(page: String, id: Long? = null): CommissionStatusResponse = status("CommissionPage", "page" to page, "id" to id)

    private suspend fun choices(action: String): CommissionChoicesResponse {
        val reply = JsonProvider.json().decodeFromString<CommissionChoicesResponse>(get(action))
        if (!reply.success)
            throw ServerException(reply.message)
        return reply
    }
}
