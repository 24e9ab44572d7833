package com.priravik.remote.dto

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * How long an assigned order waits for the driver's answer (seconds) before the app cancels it,
 * and the cancel reason it is cancelled with (the status poll's ASSIGNED entry).
 */
@Serializable
data class AutoCancelInfoResponse(
    @SerialName("WaitTime") @SerializedName("WaitTime") val waitTime: Int,
    @SerialName("CancelType") @SerializedName("CancelType") val cancelType: String
)
