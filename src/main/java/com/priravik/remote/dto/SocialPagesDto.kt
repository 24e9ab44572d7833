package com.priravik.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One group of the social pages ("SocialPages"): its title and its pages. */
@Serializable
data class SocialPagesGroupDto(
    @SerialName("Title") val title: String = "",
    @SerialName("Pages") val pages: List<SocialPageDto> = emptyList()
)

/**
 * A social page: its title, icon and link; External 1: the link is started as it is (an app or the
 * browser), else it opens inside the app.
 */
@Serializable
data class SocialPageDto(
    @SerialName("Id") val id: Long,
    @SerialName("Title") val title: String = "",
    @SerialName("Icon") val icon: String = "",
    @SerialName("Url") val url: String = "",
    @SerialName("External") val external: Int = 0
)
