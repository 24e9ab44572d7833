/*
 * Fetches the social pages groups with a GET request and decodes the reply body as a JSON list of
 * groups.
 */
package socialpages

import com.priravik.network.client.HttpClient
import com.priravik.network.client.HttpMethod
import com.priravik.network.client.RequestBuilder
import com.priravik.remote.dto.SocialPagesGroupDto
import json.JsonProvider
import kotlinx.serialization.builtins.ListSerializer

/** The server's side of the social pages screen: its groups of pages ("SocialPages"). */
class SocialPagesRepository(private val httpClient: HttpClient) {

    suspend fun pages(): List<SocialPagesGroupDto> {
        // A missing body is read as an empty JSON array, so the result is an empty list rather
        // than a decoding failure.
        val body = httpClient.send("SocialPages", RequestBuilder().apply { method(HttpMethod.GET) }).body() ?: "[]"
        return JsonProvider.json().decodeFromString(ListSerializer(SocialPagesGroupDto.serializer()), body)
    }
}
