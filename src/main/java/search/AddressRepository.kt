package search

import android.location.Location
import com.priravik.network.client.HttpClient
import com.priravik.network.client.RequestBuilder
import com.priravik.remote.dto.WaypointResponse
import json.JsonProvider
import kotlinx.serialization.builtins.ListSerializer

/** The server's address search: by text within a city (SearchAddresses) and near a place (NearAddresses). */
class AddressRepository(private val httpClient: HttpClient) {

    suspend fun search(cityId: Int, query: String): List<WaypointResponse> =
        list(httpClient.send("SearchAddresses", RequestBuilder().apply { params("city" to cityId, "query" to query) }).body())

    /** the addresses nearest first; where none is near, the place itself (LAT_LON) */
    suspend fun near(location: Location): List<WaypointResponse> =
        list(httpClient.send("NearAddresses", RequestBuilder().apply {
            params("lat" to location.latitude, "lon" to location.longitude)
        }).body())

    private fun list(body: String?) =
        JsonProvider.json().decodeFromString(ListSerializer(WaypointResponse.serializer()), body ?: "[]")
}
