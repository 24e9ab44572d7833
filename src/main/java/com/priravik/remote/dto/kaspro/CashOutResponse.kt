package com.priravik.remote.dto.kaspro

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The replies of the cash-out through the payment provider: the methods of the driver's city
 * (CashOutMethods), or a token for one and the seconds it lives (CashOutToken); s false: m why not.
 */
@Serializable
data class CashOutResponse(
    @SerialName("s") val success: Boolean = false,
    @SerialName("m") val message: String? = null,
    @SerialName("methods") val methods: List<CashOutMethodDto> = emptyList(),
    @SerialName("token") val token: String? = null,
    @SerialName("seconds") val seconds: Int = 0
)

@Serializable
data class CashOutMethodDto(
    @SerialName("id") val id: String = "",
    @SerialName("title") val title: String = ""
)
