package com.priravik.remote.dto.review

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The reply of OrderReviewReasons: the reasons offered for rating the client of one order, or
 * (success false) the server's message why the order cannot be rated.
 */
@Serializable
data class ReviewReasonsResponse(
    @SerialName("s") val success: Boolean = false,
    @SerialName("m") val message: String? = null,
    @SerialName("reasons") val reasons: List<ReviewReasonDto> = emptyList()
)
