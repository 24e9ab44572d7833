/*
 * Both calls go through send, which posts the action and its arguments with the HTTP client and
 * decodes the reply as CashOutResponse, skipping unnamed keys. A reply without success is thrown
 * as ServerException with the server's message.
 */
package kaspro

import com.priravik.network.client.HttpClient
import com.priravik.remote.dto.kaspro.CashOutResponse
import errors.ServerException
import json.JsonProvider

/** The server's side of the cash-out (CashOutMethods, CashOutToken); a refusal is thrown as ServerException. */
class CashOutRepository(private val httpClient: HttpClient) {

    private suspend fun send(action: String, vararg params: Pair<String, Any?>): CashOutResponse {
        val body = httpClient.body(action, *params)
        val reply = JsonProvider.json().decodeFromString<CashOutResponse>(body)
        if (!reply.success)
            throw ServerException(reply.message)
        return reply
    }

    suspend fun methods() = send("CashOutMethods").methods

    /**
     * The whole reply is returned to the caller, not one of its fields.
     */
    suspend fun token(method: String) = send("CashOutToken", "method" to method)
}
