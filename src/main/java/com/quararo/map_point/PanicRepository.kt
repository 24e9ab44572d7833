package com.quararo.map_point

import alarm.AlarmResponse
import com.priravik.network.client.HttpClient
import com.priravik.network.client.HttpException
import com.priravik.network.client.RequestBuilder
import json.JsonProvider
import kotlinx.serialization.Serializable
import remote.ServiceException

/** An alarm as the server has it (GetPanic, as the old app's TrackAlarmHelper asks it). */
class PanicRepository(private val httpClient: HttpClient) {

    @Serializable
    private class Reply(val lat: Double, val lon: Double, val text: String? = null)

    /** Where the alarm is; its text is null once it is over. An alarm the server refuses: ServiceException. */
    suspend fun panic(id: String): AlarmResponse {
        val body = try {
            httpClient.send("GetPanic", RequestBuilder().apply { params("id" to id) }).body()
        } catch (e: HttpException) {
            if (e.code != 400) throw e
            throw ServiceException(e.message?.substringAfter(": ", ""))
        }
        val reply = JsonProvider.json().decodeFromString(Reply.serializer(), body ?: "")
        return AlarmResponse(reply.lat, reply.lon, reply.text)
    }
}
