package com.priravik.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One row of the driver's profile list (and the new row state of a select-menu reply).
 * type tells what the row is, e.g. "Driver_PhoneNumber" or "photo_review".
 */
@Serializable
data class SimpleListItem(
    @SerialName("Title") val title: String? = null,
    @SerialName("SubTitle") val subTitle: String? = null,
    @SerialName("Type") val type: String? = null,
    @SerialName("IsLogin") val isLogin: Boolean = false,
    @SerialName("Hint") val hint: String = ""
)
