package com.priravik.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A navigation app the driver may open a route in (DriverState's "Navigators"); marketPage is its
 * store page, opened when the app is not installed.
 */
@Serializable
data class Navigator(
    @SerialName("Name") val name: String = "",
    @SerialName("MarketPage") val marketPage: String? = null
)
