package notifications

import com.priravik.network.client.HttpClient
import com.priravik.remote.dto.systemnotification.ProblemDto
import com.priravik.remote.dto.systemnotification.SystemNotificationBody
import com.priravik.remote.dto.systemnotification.SystemNotificationListBody
import domain.ProblemEntity
import json.JsonProvider
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

/**
 * The driver's system notifications on the server: the open problems ("GetSystemNotifications",
 * "GetSystemNotification"), marking them read ("SetSystemNotificationsStatus"), and a button's
 * action (its Url: a command of the server).
 */
class SystemNotificationsRepository(private val httpClient: HttpClient) {

    /** The server refused an action: text is its message to the driver. */
    class RefusedException(val text: String) : Exception(text)

    @Serializable
    private class ActionReply(val s: Boolean = false, val m: String? = null)

    suspend fun problems(): List<ProblemEntity> =
        JsonProvider.json().decodeFromString(ListSerializer(ProblemDto.Companion.serializer()), httpClient.body("GetSystemNotifications"))
            .map { it.toEntity() }

    suspend fun problem(code: String): ProblemEntity =
        JsonProvider.json().decodeFromString(ProblemDto.Companion.serializer(), httpClient.body("GetSystemNotification", "code" to code)).toEntity()

    /** The open problems the driver has not read. */
    suspend fun unreadProblems(): List<ProblemEntity> =
        JsonProvider.json().decodeFromString(ListSerializer(ProblemDto.Companion.serializer()), httpClient.body("GetSystemNotifications", "unread" to 1))
            .map { it.toEntity() }

    /** Marks the problems read (status 1), as the app's SystemNotificationListBody. */
    suspend fun markRead(codes: List<String>) {
        val read = SystemNotificationListBody(codes.map { SystemNotificationBody(it, 1) })
        httpClient.body("SetSystemNotificationsStatus", "problems" to JsonProvider.json().encodeToString(SystemNotificationListBody.Companion.serializer(), read))
    }

    /** Runs a button's action (its Url, "Command?args"); the server's message to the driver. */
    suspend fun action(url: String): String {
        val command = url.substringBefore('?')
        val args = url.substringAfter('?', "").split('&').filter { it.isNotEmpty() }
            .map { android.net.Uri.decode(it.substringBefore('=')) to android.net.Uri.decode(it.substringAfter('=', "")) }
        val reply = JsonProvider.json().decodeFromString<ActionReply>(httpClient.body(command, *args.toTypedArray()))
        if (!reply.s)
            throw RefusedException(reply.m ?: "")
        return reply.m ?: ""
    }
}
