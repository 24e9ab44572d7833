package request

import com.priravik.network.client.HttpClient
import com.priravik.network.client.RequestBuilder
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody

/** The request commands' way to the server: the command and its arguments through the newer client (HttpClient). */
class RequestApi(private val httpClient: HttpClient) {

    suspend fun get(action: String, params: Map<String, String>): ResponseBody =
        httpClient.send(action, RequestBuilder().apply { params(*params.toList().toTypedArray()) })
            .body().orEmpty().toResponseBody()

    /** the commands are sent as the server takes them (GET); the body's bytes go as its "body" argument */
    suspend fun post(action: String, headers: Map<String, String>, params: Map<String, String>, body: RequestBody): ResponseBody {
        val buffer = okio.Buffer()
        body.writeTo(buffer)
        return get(action, params + ("body" to buffer.readUtf8()))
    }
}
