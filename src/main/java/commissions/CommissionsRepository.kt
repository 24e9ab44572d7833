package commissions

import com.priravik.network.client.HttpClient
import com.priravik.remote.dto.commission.CommissionChoicesResponse
import com.priravik.remote.dto.commission.CommissionReply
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

    /** The action's reply; a refusal (s false) is thrown as ServerException with the server's message. */
    private suspend inline fun <reified T : CommissionReply> reply(action: String, vararg params: Pair<String, Any?>): T {
        val reply = JsonProvider.json().decodeFromString<T>(httpClient.body(action, *params))
        if (!reply.success)
            throw ServerException(reply.message)
        return reply
    }

    private suspend fun status(action: String, vararg params: Pair<String, Any?>): CommissionStatusResponse = reply(action, *params)

    /** The plan and its periods ("Commissions"). */
    suspend fun commissions(): CommissionsResponse = reply("Commissions")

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

    private suspend fun choices(action: String): CommissionChoicesResponse = reply(action)
}
