package com.priravik.remote.dto.order

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every key is mapped twice, once for kotlinx.serialization and once for Gson, so both libraries
 * read and write the same PascalCase JSON names. The JSON properties default to null, so a missing
 * key leaves its property null. currencySymbol has no rename annotation, so its key is the
 * property name, and it defaults to an empty string.
 */
@Serializable
data class PriceInfo(
    @SerialName("PricePrefix") @SerializedName("PricePrefix") val pricePrefix: String? = null,
    @SerialName("PriceColor") @SerializedName("PriceColor") val priceColor: String? = null,
    @SerialName("PriceBackground") @SerializedName("PriceBackground") val priceBackground: String? = null,
    @SerialName("PaymentMethods") @SerializedName("PaymentMethods") val paymentMethods: List<String>? = null,
    @SerialName("PaymentTypes") @SerializedName("PaymentTypes") private val paymentTypes: List<String>? = null,
    @SerialName("PriceString") @SerializedName("PriceString") var priceString: String? = null,
    @SerialName("PriceIconVisible") @SerializedName("PriceIconVisible") private val priceIconVisible: Long? = null,
    @SerialName("SeatPriceString") @SerializedName("SeatPriceString") val seatPriceString: String? = null,
    @SerialName("BadgePriceSource") @SerializedName("BadgePriceSource") val badgeSourceUrl: String? = null,
    @SerialName("PriceMethodsDetails") @SerializedName("PriceMethodsDetails") val priceMethodsDetails: String? = null,
    @SerialName("IsPriceDetailsAvailable") @SerializedName("IsPriceDetailsAvailable") val isPriceDetailsAvailable: Boolean? = null,
    // Transient for both libraries: skipped by Gson and by kotlinx.serialization
    @Transient @kotlinx.serialization.Transient private val _endIcon: EndIcon? = null,
    val currencySymbol: String = ""
) {

    /**
     * A closed set of stateless end-icon states, so a when over EndIcon can be exhaustive without
     * an else branch.
     */
    sealed interface EndIcon {
        object None : EndIcon

        object Expand : EndIcon

        object Collapse : EndIcon

        object Loading : EndIcon
    }

    /**
     * Falls back to None when _endIcon is null. Since both libraries skip _endIcon, a decoded
     * instance reports None unless one is supplied when the object is constructed in code.
     */
    val endIcon: EndIcon
        get() = _endIcon ?: EndIcon.None
}
