package com.quararo.edit_route

import com.priravik.remote.dto.WaypointResponse
import com.quararo.address_search.OrderRouteRepository
import errors.ServerException

/** The route of the driver's order as the old route editor has it: GetHardwayEx (routes.route), ReplaceHardwayEx. */
class EditRouteRepository(private val routes: OrderRouteRepository) {

    /** The route's points, pickup first; an order that is not the driver's: OrderRouteRepository.OrderInactiveException. */
    suspend fun route(orderId: Long): List<WaypointResponse> = routes.route(orderId)

    /**
     * Puts the points (their keys, in order) as the order's route. The server answers with a text
     * either way; unless the route then is the one sent, the text is its refusal (ServerException).
     */
    suspend fun save(orderId: Long, waypoints: List<WaypointResponse>) {
        val keys = waypoints.map { it.key }
        val reply = routes.put(orderId, keys)
        val saved = try {
            routes.route(orderId).map { it.key }
        } catch (e: OrderRouteRepository.OrderInactiveException) {
            null
        }
        if (saved != keys)
            throw ServerException(reply)
    }
}
