package com.quararo.address_search

import com.priravik.network.client.HttpClient
import com.priravik.network.client.HttpException
import com.priravik.network.client.RequestBuilder
import com.priravik.remote.dto.WaypointResponse
import com.priravik.remote.dto.WaypointType
import json.JsonProvider
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import remote.ServiceException

/** The route of the driver's order, as the old route editor has it (GetHardwayEx, ReplaceHardwayEx). */
class OrderRouteRepository(private val httpClient: HttpClient) {

    /** the order is no longer the driver's */
    class OrderInactiveException : ServiceException(null)

    @Serializable
    private class Point(val k: String, val v: String = "")

    /** The route's points, pickup first; an order that is not the driver's: OrderInactiveException. */
    suspend fun route(orderId: Long): List<WaypointResponse> {
        val body = try {
            httpClient.send("GetHardwayEx", RequestBuilder().apply { params("id" to orderId) }).body()
        } catch (e: HttpException) {
            if (e.code != 404) throw e
            throw OrderInactiveException()
        }
        return JsonProvider.json().decodeFromString(ListSerializer(Point.serializer()), body ?: "[]")
            .map { WaypointResponse(WaypointType.ENDPOINT, it.v, it.v, it.v, key = it.k) }
    }

    /**
     * Puts the waypoint at the route's point number (past the end: added at the end). The server
     * answers with a text either way; unless the route then holds the point, it is its refusal.
     */
    suspend fun replace(orderId: Long, number: Int, waypoint: WaypointResponse) {
        val keys = route(orderId).map { it.key.orEmpty() }.toMutableList()
        val key = waypoint.key ?: throw ServiceException(null)
        if (number in keys.indices) keys[number] = key else keys.add(key)
        val reply = put(orderId, keys)
        if (route(orderId).map { it.key } != keys)
            throw ServiceException(reply)
    }

    /** Puts the points (their keys, in order) as the order's route (ReplaceHardwayEx); the server's text, either way. */
    suspend fun put(orderId: Long, keys: List<String?>): String? =
        httpClient.send("ReplaceHardwayEx", RequestBuilder().apply {
            params("id" to orderId, "hardway" to keys.joinToString("|"))
        }).body()
}
