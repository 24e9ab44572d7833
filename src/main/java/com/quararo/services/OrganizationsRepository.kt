package com.quararo.services

import com.priravik.network.client.HttpClient
import domain.DetailItem
import domain.Organization
import domain.Transaction
import errors.ServerException
import model.CarInOrganization
import model.OrganizationItem
import org.json.JSONObject

/**
 * The server's side of the services' organizations: the driver's organizations with his balance and
 * cars in each ("Organizations"), the driver leaving them ("OrganizationsRemove"), their priority
 * ("OrganizationsPriority"); one organization's details and the driver's transactions in it
 * ("Organization"), and its edits: pausing the work ("OrganizationPause"), leaving it
 * ("OrganizationLeave"), a payout request ("OrganizationPayout"), a request withdrawn or a service
 * stopped ("OrganizationTransactionDelete", "OrganizationTransactionStop"). A refusal (s false) is
 * thrown as ServerException with the server's message.
 */
class OrganizationsRepository(private val httpClient: HttpClient) {

    private suspend fun send(action: String, vararg params: Pair<String, Any?>): JSONObject {
        val body = httpClient.body(action, *params)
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

    /** Keeps the organizations' order of priority (their ids, the first the most wanted). */
    suspend fun savePriority(ids: List<Long>) {
        send("OrganizationsPriority", "ids" to ids.joinToString(","))
    }

    /** The organization with its details and the driver's transactions in it, newest first. */
    suspend fun organization(id: Long): Details {
        val o = send("Organization", "id" to id).getJSONObject("organization")
        val organization = Organization(o.getLong("id"), o.getString("name"), Organization.Balance(o.getDouble("balance")),
            o.getBoolean("paused"))
        val details = o.getJSONArray("details")
        val transactions = o.getJSONArray("transactions")
        return Details(
            organization,
            (0 until details.length()).map { i ->
                val d = details.getJSONObject(i)
                val kind = d.getString("kind")
                val value = d.getString("value")
                DetailItem(
                    kind = kind,
                    title = d.getString("title"),
                    subtitle = value,
                    name = organization.name,
                    phone = if (kind == "phone") DetailItem.Phone(value) else null,
                    link = if (kind == "site") value else "",
                    text = value,
                    canCall = kind == "phone",
                    canOpen = kind == "site" || kind == "account" || kind == "about",
                    canNavigate = kind == "address",
                )
            },
            (0 until transactions.length()).map { i ->
                val t = transactions.getJSONObject(i)
                val status = t.getString("status")
                Transaction(
                    id = t.getLong("id"),
                    details = Transaction.Details(
                        Transaction.Category(t.getString("category"), t.getString("color")),
                        t.getString("title"), t.getLong("number"), t.getString("date"),
                    ),
                    status = Transaction.Status(status, t.getString("statusTitle"), Transaction.Style(t.getString("statusColor"))),
                    showSubInfo = t.getLong("number") > 0,
                    isClickable = status == PENDING || status == ACTIVE,
                )
            },
        )
    }

    class Details(val organization: Organization, val details: List<DetailItem>, val transactions: List<Transaction>)

    suspend fun pause(id: Long) {
        send("OrganizationPause", "id" to id)
    }

    suspend fun leave(id: Long) {
        send("OrganizationLeave", "id" to id)
    }

    /** The driver asks for his balance to be paid out; the server's message says so. */
    suspend fun requestPayout(id: Long): String = send("OrganizationPayout", "id" to id).optString("m")

    suspend fun deleteTransaction(id: Long, transaction: Long) {
        send("OrganizationTransactionDelete", "id" to id, "transaction" to transaction)
    }

    suspend fun stopTransaction(id: Long, transaction: Long) {
        send("OrganizationTransactionStop", "id" to id, "transaction" to transaction)
    }

    companion object {
        /** a request not yet done: it can be withdrawn */
        const val PENDING = "pending"

        /** a running service (charged regularly): it can be stopped */
        const val ACTIVE = "active"
    }
}
