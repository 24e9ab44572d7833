package com.priravik.remote.dto.review

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A reason to rate the client by, as the login reply's review tags ("ordrtl"): k the key sent back
 * with OrderReview, v its text, d "1" for a like and "0" for a dislike, s "1" when the server wants
 * a comment with it.
 */
@Serializable
data class ReviewReasonDto(
    @SerialName("k") val key: String = "",
    @SerialName("v") val title: String = "",
    @SerialName("d") val direction: String? = null,
    @SerialName("s") val needsComment: String? = null
)
