package com.quararo.navigator

import android.content.SharedPreferences
import com.priravik.network.client.HttpClient
import com.priravik.network.client.RequestBuilder
import com.priravik.remote.dto.Navigator
import com.priravik.remote.dto.order.Address
import json.JsonProvider
import kotlinx.serialization.builtins.ListSerializer

/**
 * The server's side of the navigator pickers: the points of the driver's order ("GetOrderAddresses")
 * and the navigation apps offered ("GetNavigators"); the navigator the driver chose to keep is the
 * "navigators" preference.
 */
class NavigatorsRepository(private val httpClient: HttpClient, private val prefs: SharedPreferences) {

    suspend fun addresses(orderId: String): List<Address> {
        val body = httpClient.send("GetOrderAddresses", RequestBuilder().apply { params("ID" to orderId) }).body() ?: "[]"
        return JsonProvider.json().decodeFromString(ListSerializer(Address.serializer()), body)
    }

    suspend fun navigators(): List<Navigator> {
        val body = httpClient.send("GetNavigators", RequestBuilder()).body() ?: "[]"
        return JsonProvider.json().decodeFromString(ListSerializer(Navigator.serializer()), body)
    }

    /** the navigator kept, if the server still offers it */
    suspend fun savedNavigator(): Navigator? {
        val name = prefs.getString(KEY, null) ?: return null
        return navigators().firstOrNull { it.name == name }
    }

    fun saveNavigator(navigator: Navigator) {
        prefs.edit().putString(KEY, navigator.name).apply()
    }

    private companion object {
        const val KEY = "navigators"
    }
}
