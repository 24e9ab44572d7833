package com.priravik.remote.dto.commission

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** What every commission command answers: s false, a refusal with the server's message m. */
interface CommissionReply {
    val success: Boolean
    val message: String?
}

/**
 * The reply of Commissions: the driver's commission plan (active: the driver works under one;
 * enabled: it is charged), its tariff and car, the balance, and the periods charged (oldest first);
 * or (s false) the server's message m.
 */
@Serializable
data class CommissionsResponse(
    @SerialName("s") override val success: Boolean = false,
    @SerialName("m") override val message: String? = null,
    @SerialName("active") val active: Boolean = false,
    @SerialName("enabled") val enabled: Boolean = false,
    @SerialName("balance") val balance: String = "",
    @SerialName("tariff") val tariff: String = "",
    @SerialName("car") val car: String = "",
    @SerialName("commissions") val commissions: List<CommissionDto> = emptyList()
) : CommissionReply

/** One period's commission: the orders it counts, its sum, paid or not. */
@Serializable
data class CommissionDto(
    @SerialName("id") val id: Long = 0,
    @SerialName("title") val title: String = "",
    @SerialName("start") val start: String = "",
    @SerialName("end") val end: String = "",
    @SerialName("orders") val orders: Int = 0,
    @SerialName("sum") val sum: String = "",
    @SerialName("paid") val paid: Boolean = false
)

/** The reply of the commission commands that change something or read a text (CommissionPay, CommissionPage, ...). */
@Serializable
data class CommissionStatusResponse(
    @SerialName("s") override val success: Boolean = false,
    @SerialName("m") override val message: String? = null,
    @SerialName("title") val title: String = "",
    @SerialName("text") val text: String = ""
) : CommissionReply

/** The reply of CommissionTariffs and CommissionCars: the choices, the current one checked. */
@Serializable
data class CommissionChoicesResponse(
    @SerialName("s") override val success: Boolean = false,
    @SerialName("m") override val message: String? = null,
    @SerialName("items") val items: List<CommissionChoiceDto> = emptyList()
) : CommissionReply

/** A tariff (id, name, description, checked) or a car (id, title, subtitle, selected) of the plan. */
@Serializable
data class CommissionChoiceDto(
    @SerialName("id") val id: String = "",
    @SerialName("name") val name: String = "",
    @SerialName("description") val description: String = "",
    @SerialName("title") val title: String = "",
    @SerialName("subtitle") val subtitle: String = "",
    @SerialName("checked") val checked: Boolean = false,
    @SerialName("selected") val selected: Boolean = false
)
