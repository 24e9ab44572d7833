package com.quararo.zones_groups

import com.priravik.network.client.HttpClient
import groups.GroupItem
import json.JsonProvider
import kotlinx.serialization.Serializable
import tariff.TariffItem

/**
 * The server's side of the groups and zones screens: the order of a group's items, the tariff
 * filter ("GetTariffFilter", "SetTariffFilter": the tariffs whose orders the driver's lists show),
 * and the order lists' advertising onboarding.
 */
class ZonesGroupsRepository(private val httpClient: HttpClient) {

    /** The server refused: text is its message to the driver. */
    class RefusedException(val text: String) : Exception(text)

    @Serializable
    private class Tariff(val id: String, val name: String, val checked: Boolean = false)

    @Serializable
    private class Reply(val s: Boolean = false, val m: String? = null)

    /** The groups with their items and the items' counts ("GetGroups"). */
    suspend fun groups(): List<com.priravik.remote.dto.Groups> =
        com.google.gson.Gson().fromJson(httpClient.body("GetGroups", "fullinfo" to "1"),
            Array<com.priravik.remote.dto.Groups>::class.java).toList()

    @Serializable
    private class Item(val id: String, val name: String)

    @Serializable
    private class Sort(val custom: Boolean = false, val items: List<Item> = emptyList())

    /** A group's items in the driver's order ("GetGroupsSort"); custom: the driver has sorted them. */
    suspend fun sort(type: GroupType): Pair<Boolean, List<GroupItem.Existing>> {
        val sort = JsonProvider.json().decodeFromString<Sort>(httpClient.body("GetGroupsSort", "type" to type.key()))
        return sort.custom to sort.items.map { GroupItem.Existing(it.id, it.name) }
    }

    /** Saves the order of a group's items ("SetGroupsSort"); none puts back the server's order. */
    suspend fun saveSort(type: GroupType, items: List<GroupItem.Existing>) {
        reply(httpClient.body("SetGroupsSort", "type" to type.key(), "ids" to items.joinToString(",") { it.id }))
    }

    /** the server's name of the group type, as GetGroups gives it */
    private fun GroupType.key() = name.lowercase()

    /** The advertising onboarding of the order lists: its texts, and whether the driver approved it. */
    @Serializable
    class Advertising(val title: String = "", val text: String = "", val negative: String = "", val approved: Boolean = false)

    suspend fun advertising(): Advertising = JsonProvider.json().decodeFromString(httpClient.body("GetAdvertisingOnboarding"))

    /** The driver approves it; the server's message. */
    suspend fun approveAdvertising(): String = reply(httpClient.body("ApproveAdvertisingOnboarding"))

    suspend fun tariffFilter(): List<TariffItem> =
        JsonProvider.json().decodeFromString<List<Tariff>>(httpClient.body("GetTariffFilter")).map { TariffItem(it.id, it.name, it.checked) }

    /** Saves the tariffs checked (their ids, joined by commas). */
    suspend fun saveTariffFilter(tariffs: List<TariffItem>) {
        reply(httpClient.body("SetTariffFilter", "tariffs" to tariffs.filter { it.isChecked }.joinToString(",") { it.id }))
    }

    private fun reply(body: String): String {
        val reply = JsonProvider.json().decodeFromString<Reply>(body)
        if (!reply.s)
            throw RefusedException(reply.m ?: "")
        return reply.m ?: ""
    }
}
