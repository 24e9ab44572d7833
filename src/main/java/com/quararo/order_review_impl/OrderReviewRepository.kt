package com.quararo.order_review_impl

import com.priravik.network.client.HttpClient
import com.priravik.network.client.HttpMethod
import com.priravik.network.client.RequestBuilder
import com.priravik.remote.dto.review.ReviewReasonsResponse
import json.JsonProvider
import reviews.ReviewReason

/** The server's side of rating the client of an order. */
class OrderReviewRepository(private val httpClient: HttpClient) {

    /** The server refused: text is its message to the driver. */
    class RefusedException(val text: String) : Exception(text)

    /** The reasons offered for rating the order ("OrderReviewReasons"), likes and dislikes. */
    suspend fun reasons(orderId: Long): List<ReviewReason> {
        val body = httpClient.body("OrderReviewReasons", "id" to orderId)
        val reply = JsonProvider.json().decodeFromString<ReviewReasonsResponse>(body)
        if (!reply.success)
            throw RefusedException(reply.message ?: "")
        return reply.reasons
            .filter { it.key.isNotEmpty() && it.title.isNotEmpty() && (it.direction == "1" || it.direction == "0") }
            .map { ReviewReason(it.key, it.title, it.direction == "1") }
    }

    /**
     * Sends the review ("OrderReview", as RateClientActivity does): like 1 or 0, the reasons' keys
     * joined by commas, the comment. An empty reply means it is saved, any other is the server's
     * message why not, thrown as RefusedException.
     */
    suspend fun send(orderId: Long, liked: Boolean, reasons: List<ReviewReason>, comment: String) {
        val reply = httpClient.send("OrderReview", RequestBuilder().apply {
            method(HttpMethod.GET)
            params(
                "id" to orderId,
                "like" to if (liked) 1 else 0,
                "keys" to reasons.joinToString(",") { it.id },
                "comment" to comment
            )
        }).body()
        if (!reply.isNullOrEmpty())
            throw RefusedException(reply)
    }
}
