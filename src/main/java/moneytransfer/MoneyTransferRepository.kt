package moneytransfer

import com.priravik.network.client.HttpClient
import com.priravik.remote.dto.transfer.TransferResponse
import errors.ServerException
import json.JsonProvider

/**
 * The server's side of the newer money transfers: money to the client of an order
 * (MoneyTransferToClient: the old MoneyTransferCli's transfer) and to another driver
 * (MoneyTransferToDriver: the old MoneyTransfer's, from the account of an organization). A refusal
 * (s false) is thrown as ServerException with the server's message; else the message is returned.
 */
class MoneyTransferRepository(private val httpClient: HttpClient) {

    private suspend fun send(action: String, vararg params: Pair<String, Any?>): TransferResponse {
        val body = httpClient.body(action, *params)
        val reply = JsonProvider.json().decodeFromString<TransferResponse>(body)
        if (!reply.success)
            throw ServerException(reply.message)
        return reply
    }

    suspend fun toClient(orderId: Long, sum: String): String = send("MoneyTransferToClient", "id" to orderId, "sum" to sum).message.orEmpty()

    suspend fun toDriver(callsign: String, sum: String, organization: String?): String =
        send("MoneyTransferToDriver", "callsign" to callsign, "sum" to sum, "organization" to organization).message.orEmpty()

    /** The organizations whose accounts the driver may send money from ("TransferOrganizations"). */
    suspend fun organizations() = send("TransferOrganizations").organizations
}
