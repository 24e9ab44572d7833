/*
 * Calls the fuel card's server commands through HttpClient.body and turns each reply into the
 * serializable classes declared here. Every reply goes through decode, which turns a refusal (an
 * "s" of 0) into ServiceException before decoding the class. stations maps its private wire
 * classes to the app's StationFilter and GasStation, and the other calls hand their classes on as
 * they come. A refuel goes start, then refuel to read it, then confirm.
 */
package com.quararo.gas_stations.logic

import com.priravik.network.client.HttpClient
import geo.GeoPoint
import json.JsonProvider
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import remote.ServiceException

/** The fuel card's stations and refuels on the server (GasStations, GasStation, GasRefuelStart, GasRefuel, GasRefuelConfirm). */
class GasStationsRepository(private val httpClient: HttpClient) {

    @Serializable
    class Filter(val id: String, val title: String, val selected: Boolean = false)

    /**
     * lat and lon have no default, so a station missing either fails to decode. The other fields
     * fall back to their defaults.
     */
    @Serializable
    private class Station(val uid: String, val number: Int, val name: String, val address: String = "",
                          val schedule: String = "", val price: Double = 0.0, val lat: Double, val lon: Double)

    /**
     * A reply without "filters" or "stations" decodes to empty lists.
     */
    @Serializable
    private class Stations(val filters: List<Filter> = emptyList(), val stations: List<Station> = emptyList())

    @Serializable
    class Fuel(val id: String, val name: String, val price: Double)

    @Serializable
    class Pump(val id: String, val number: Int, val available: Boolean, val fuels: List<Fuel> = emptyList())

    @Serializable
    class StationDetails(val uid: String, val name: String, val parking: Boolean = false, val balance: Double = 0.0,
                         val pumps: List<Pump> = emptyList())

    @Serializable
    class Started(val id: String, val parking: Boolean = false)

    @Serializable
    class Refuel(val id: String, val station: String, val pump: Int, val fuel: String, val liters: Double, val sum: Double,
                 val status: String, val balance: Double)

    /** the map's filters (the picked ones marked) and the stations near the point that have them all */
    suspend fun stations(point: GeoPoint, filters: Set<String>): Pair<List<StationFilter>, List<GasStation>> {
        /**
         * The picked ids go as one comma-joined value in the set's iteration order, e.g. {"a","b"}
         * gives "a,b".
         */
        val reply = decode(Stations.serializer(), httpClient.body("GasStations",
            "lat" to point.latitude, "lon" to point.longitude, "filters" to filters.joinToString(",")))
        return reply.filters.map { StationFilter(it.id, it.title, it.selected) } to reply.stations.map {
            // GasStation takes price before schedule, the reverse of Station, so the arguments
            // follow GasStation's order.
            GasStation(it.uid, it.number, it.name, it.address, it.price, it.schedule, GeoPoint(it.lat, it.lon))
        }
    }

    suspend fun station(id: String): StationDetails = decode(StationDetails.serializer(), httpClient.body("GasStation", "id" to id))

    /** Starts a refuel of the sum (or, without one, of the litres). */
    suspend fun start(station: String, pump: String, fuel: String, sum: Double?, liters: Double?): Started =
        decode(Started.serializer(), httpClient.body("GasRefuelStart", "station" to station, "pump" to pump, "fuel" to fuel,
            "sum" to sum, "liters" to if (sum == null) liters else null))

    suspend fun refuel(id: String): Refuel = decode(Refuel.serializer(), httpClient.body("GasRefuel", "id" to id))

    /** Confirms the refuel is done: the sum is taken from the card. */
    suspend fun confirm(id: String) {
        // The reply is decoded as a bare JsonObject only so that decode's refusal check runs; its
        // content is dropped.
        decode(JsonObject.serializer(), httpClient.body("GasRefuelConfirm", "id" to id))
    }

    /** The reply, or its refusal ({"s":0,"m":text}) as ServiceException. */
    private fun <T> decode(serializer: kotlinx.serialization.KSerializer<T>, body: String): T {
        // A reply that is not a JSON object fails this cast with ClassCastException, not
        // ServiceException.
        val json = JsonProvider.json().parseToJsonElement(body) as JsonObject
        // Only an "s" of exactly 0 is a refusal. A missing "s" or any other number goes on to
        // decoding.
        if (json["s"]?.jsonPrimitive?.int == 0)
            throw ServiceException(json["m"]?.jsonPrimitive?.content)
        return JsonProvider.json().decodeFromJsonElement(serializer, json)
    }
}
