package chat

import android.content.Context
import android.location.Location
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.priravik.network.client.HttpClient
import com.priravik.network.client.RequestBuilder
import com.priravik.remote.dto.ChatMessageDto
import model.ChatMessage

/** A chat channel's messages on the server: those newer than the last one read (ChatMessagesEx), and the driver's own (PostMessage). */
class ChatRepository(context: Context) {

    private val context = context.applicationContext
    private val httpClient = HttpClient(context)

    /** The driver's channels with their unread messages (ChatChannels). */
    suspend fun channels(): List<com.priravik.remote.dto.ChatChannelResponse> {
        val body = httpClient.body("ChatChannels")
        return if (body.isEmpty()) emptyList()
            else Gson().fromJson(body, object : TypeToken<List<com.priravik.remote.dto.ChatChannelResponse>>() {}.type)
    }

    /** The channel's messages newer than last (0: the latest), oldest first. */
    suspend fun messages(channel: String, last: Long): List<ChatMessage> {
        val body = httpClient.body("ChatMessagesEx", "channel" to channel, "last" to last)
        val list: List<ChatMessageDto> = if (body.isEmpty()) emptyList()
            else Gson().fromJson(body, object : TypeToken<List<ChatMessageDto>>() {}.type)
        val me = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("callsign", null)
        return list.sortedBy { it.id }.map { dto ->
            val kind = when {
                dto.panic != null -> ChatMessage.Kind.Panic(dto.panic)
                dto.adm -> ChatMessage.Kind.Broadcast()
                dto.callsign != null && dto.callsign == me -> ChatMessage.Kind.Outgoing()
                else -> ChatMessage.Kind.Incoming()
            }
            val location = if (dto.lat != null && dto.lon != null) Location("chat").apply { latitude = dto.lat; longitude = dto.lon } else null
            ChatMessage(dto.id, dto.text, dto.date, dto.to, ChatMessage.Author(dto.callsign, dto.nickname), kind, location)
        }
    }

    /** Sends the driver's message to the channel, addressed to a driver (to) or to all, with the position if given. */
    suspend fun post(channel: String, text: String, to: String?, location: Location?) {
        httpClient.send("PostMessage", RequestBuilder().apply {
            params("channel" to channel, "text" to text, "to" to to, "lat" to location?.latitude, "lon" to location?.longitude)
        })
    }
}
