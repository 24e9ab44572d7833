/*
 * Fetches the support items with one GET and decodes the JSON array body into item DTOs.
 */
package support

import com.priravik.network.client.HttpClient
import com.priravik.network.client.HttpMethod
import com.priravik.network.client.RequestBuilder
import com.priravik.remote.dto.SupportItemDto
import json.JsonProvider
import kotlinx.serialization.builtins.ListSerializer

/** The server's side of the support screen: its items ("SupportItems"). */
class SupportRepository(private val httpClient: HttpClient) {

    suspend fun items(): List<SupportItemDto> {
        // A null body becomes "[]", so the caller then gets an empty list rather than a decoding
        // error.
        val body = httpClient.send("SupportItems", RequestBuilder().apply { method(HttpMethod.GET) }).body() ?: "[]"
        return JsonProvider.json().decodeFromString(ListSerializer(SupportItemDto.Companion.serializer()), body)
    }
}
