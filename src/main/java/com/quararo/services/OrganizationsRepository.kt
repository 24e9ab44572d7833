package com.quararo.services

import com.priravik.network.client.HttpClient
import com.priravik.network.client.HttpMethod
import com.priravik.network.client.RequestBuilder
import errors.ServerException
import model.CarInOrganization
import model.OrganizationItem
import org.json.JSONObject

/**
 * The server's side of the services' organizations: the driver's organizations with his balance and
 * cars in each ("Organizations"), and the driver leaving them ("OrganizationsRemove"). A refusal
 * (s false) is thrown as ServerException with the server's message.
 */
class OrganizationsRepository(private val httpClient: HttpClient) {

    private suspend fun send(action: String): JSONObject {
        val body = httpClient.send(action, RequestBuilder().apply { method(HttpMethod.GET) }).body() ?: ""
        val reply = JSONObject(body)
        if (!reply.optBoolean("s"))
            throw ServerException(reply.optString("m").ifEmpty { null })
        return reply
    }

    suspend fun organizations(): List<OrganizationItem> {
        val list = send("Organizations").getJSONArray("organizations")
        return (0 until list.length()).map { i ->
            val o = list.getJSONObject(i)
            val cars = o.getJSONArray("cars")
            OrganizationItem(
                id = o.getLong("id"),
                name = o.getString("name"),
                balance = OrganizationItem.Balance(o.getDouble("balance")),
                description = if (o.isNull("description")) null else o.getString("description"),
                cars = (0 until cars.length()).map { c ->
                    val car = cars.getJSONObject(c)
                    CarInOrganization(
                        CarInOrganization.Info(car.getString("name")),
                        CarInOrganization.Appearance(CarInOrganization.Color(car.getString("color"))),
                    )
                },
            )
        }
    }

    suspend fun remove() {
        send("OrganizationsRemove")
    }
}
