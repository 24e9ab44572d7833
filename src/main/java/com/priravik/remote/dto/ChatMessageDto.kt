package com.priravik.remote.dto

import com.google.gson.annotations.SerializedName

/** A message of a chat channel as ChatMessagesEx sends it (the old ChatMessageResponse's keys, with the position it was sent from). */
class ChatMessageDto(
    @SerializedName("i") val id: Long = 0,
    @SerializedName("m") val text: String? = null,
    @SerializedName("a") val adm: Boolean = false,
    @SerializedName("d") val date: String? = null,
    @SerializedName("n") val nickname: String? = null,
    @SerializedName("c") val callsign: String? = null,
    @SerializedName("to") val to: String? = null,
    @SerializedName("panic") val panic: String? = null,
    @SerializedName("lat") val lat: Double? = null,
    @SerializedName("lon") val lon: Double? = null,
)
