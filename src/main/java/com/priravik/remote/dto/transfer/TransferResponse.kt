package com.priravik.remote.dto.transfer

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The reply of the newer money transfers (MoneyTransferToClient, MoneyTransferToDriver,
 * TransferOrganizations): s, and m the server's message; the organizations whose accounts the driver
 * may send money from, with their balances.
 */
@Serializable
data class TransferResponse(
    @SerialName("s") val success: Boolean = false,
    @SerialName("m") val message: String? = null,
    @SerialName("organizations") val organizations: List<TransferOrganizationDto> = emptyList()
)

@Serializable
data class TransferOrganizationDto(
    @SerialName("id") val id: String = "",
    @SerialName("name") val name: String = "",
    @SerialName("balance") val balance: String = ""
)
