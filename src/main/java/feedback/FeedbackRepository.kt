package feedback

import com.priravik.network.client.HttpClient
import com.priravik.remote.dto.feedback.CreateFeedbackResponse
import com.priravik.remote.dto.feedback.FeedbackDto
import com.priravik.remote.dto.feedback.FeedbackTypesResponse
import domain.FeedbackType
import errors.ServerException
import json.JsonProvider
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The server's side of the feedback to the support service: the subjects ("FeedbackTypes"), a new
 * thread ("CreateFeedback"), a thread ("Feedback"), a message to it ("FeedbackMessage") and the
 * rating of an answer ("FeedbackRate"). A refusal (s false) is thrown as ServerException with the
 * server's message.
 */
class FeedbackRepository(private val httpClient: HttpClient) {

    /** The status every reply carries. */
    @Serializable
    private class Status(@SerialName("s") val success: Boolean = false, @SerialName("m") val message: String? = null)

    private suspend fun send(command: String, vararg params: Pair<String, Any?>): String {
        val body = httpClient.body(command, *params)
        val status = JsonProvider.json().decodeFromString(Status.serializer(), body)
        if (!status.success)
            throw ServerException(status.message)
        return body
    }

    /** The subjects, and the help page to read first (null: none). */
    suspend fun types(): Pair<List<FeedbackType>, String?> {
        val reply = JsonProvider.json().decodeFromString(FeedbackTypesResponse.Companion.serializer(), send("FeedbackTypes")) as FeedbackTypesResponse
        return reply.toDomain() to reply.helpUrl
    }

    /** A new thread on the subject, with its first message, about the order (0: none); its id. */
    suspend fun create(typeId: Long, message: String, orderId: Long): Long =
        JsonProvider.json().decodeFromString(CreateFeedbackResponse.Companion.serializer(),
            send("CreateFeedback", "typeid" to typeId, "message" to message, "orderid" to orderId.takeIf { it != 0L }))
            .let { (it as CreateFeedbackResponse).feedbackId }

    suspend fun feedback(id: Long): FeedbackDto =
        JsonProvider.json().decodeFromString(FeedbackDto.Companion.serializer(), send("Feedback", "id" to id))

    suspend fun post(id: Long, message: String, orderId: Long) {
        send("FeedbackMessage", "id" to id, "message" to message, "orderid" to orderId.takeIf { it != 0L })
    }

    suspend fun rate(id: Long, messageId: Long, rating: Rating) {
        send("FeedbackRate", "id" to id, "message" to messageId, "rating" to rating.name)
    }
}
