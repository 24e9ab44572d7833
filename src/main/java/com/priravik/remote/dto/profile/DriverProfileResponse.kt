package com.priravik.remote.dto.profile

import com.priravik.remote.dto.SimpleListItem
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The reply of DriverProfile: the profile's rows in order, whether it is confirmed, and its photo. */
@Serializable
data class DriverProfileResponse(
    @SerialName("s") val success: Boolean = false,
    @SerialName("m") val message: String? = null,
    @SerialName("confirmed") val confirmed: Boolean = false,
    @SerialName("items") val items: List<ProfileRowDto> = emptyList(),
    @SerialName("photo") val photo: ProfilePhotoDto? = null
)

/** A row of the profile: Kind photo, detail or text (an action), and the row itself. */
@Serializable
data class ProfileRowDto(
    @SerialName("Kind") val kind: String = "detail",
    @SerialName("Title") val title: String? = null,
    @SerialName("SubTitle") val subTitle: String? = null,
    @SerialName("Type") val type: String? = null,
    @SerialName("IsLogin") val isLogin: Boolean = false,
    @SerialName("Hint") val hint: String = ""
) {
    fun toListItem() = SimpleListItem(title, subTitle, type, isLogin, hint)
}

@Serializable
data class ProfilePhotoDto(
    @SerialName("Source") val source: String? = null,
    @SerialName("Preview") val preview: String? = null,
    @SerialName("IsValid") val isValid: Boolean = false
)

/** The replies of the profile's changes (ConfirmPhone, ChangeEmail, ...) and of ProfileCars. */
@Serializable
data class ProfileStatusResponse(
    @SerialName("s") val success: Boolean = false,
    @SerialName("m") val message: String? = null,
    @SerialName("items") val items: List<ProfileCarDto> = emptyList()
)

@Serializable
data class ProfileCarDto(
    @SerialName("id") val id: String = "",
    @SerialName("title") val title: String = "",
    @SerialName("subtitle") val subtitle: String = "",
    @SerialName("selected") val selected: Boolean = false
)
