package com.priravik.remote.dto.order

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An order as the assigned-order controller shows it (the stand-in's GetOrderFullInfo): its id and
 * its price block. Keys as PriceInfo's, for Gson and kotlinx.serialization alike.
 */
@Serializable
data class OrderFullInfo(
    @SerialName("OrderId") @SerializedName("OrderId") val orderId: Long? = null,
    @SerialName("PriceDetailsBlock") @SerializedName("PriceDetailsBlock") val priceDetailsBlock: PriceDetailsBlock? = null
) {

    /** The order's price row, whose details open under it. */
    @Serializable
    data class PriceDetailsBlock(
        @SerialName("PriceInfo") @SerializedName("PriceInfo") val priceInfo: PriceInfo? = null
    )
}
