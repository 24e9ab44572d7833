/*
 * Holds one order address that Gson and kotlinx.serialization both map to the same capitalized
 * JSON keys. Its helpers check for address text, check for coordinates and search both address
 * lines, while equality and hashing leave the coordinates out.
 */
package com.priravik.remote.dto.order

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.util.Locale

@Serializable
class Address(
        @SerializedName("Index") @SerialName("Index") val index: Long? = null,
        @SerializedName("MainAddress") @SerialName("MainAddress") val mainAddress: String? = null,
        @SerializedName("SubAddress") @SerialName("SubAddress") val subAddress: String? = null,
        @SerializedName("RemStart") @SerialName("RemStart") val remStart: String? = null,
        @SerializedName("Latitude") @SerialName("Latitude") val latitude: Double? = null,
        @SerializedName("Longitude") @SerialName("Longitude") val longitude: Double? = null,
        @SerializedName("IsItPoi") @SerialName("IsItPoi") val isItPoi: Long? = null
) {
    /**
     * False only when both address lines are null or blank; for example, a mainAddress of spaces
     * with a null subAddress gives false.
     */
    val isValid: Boolean
        get() {
            return !(mainAddress.isNullOrBlank() && subAddress.isNullOrBlank())
        }

    val hasLocation: Boolean
        get() = latitude != null && longitude != null

    /**
     * Case-insensitive substring search in the default locale over both lines, true if either
     * matches, so "main" finds "Main St"; null lines are skipped, and two null lines give false.
     */
    fun contains(text: String): Boolean {
        var res = false
        if (mainAddress != null) {
            res = mainAddress.lowercase(Locale.getDefault()).contains(text.lowercase(Locale.getDefault()))
        }
        if (subAddress != null) {
            res = res or subAddress.lowercase(Locale.getDefault()).contains(text.lowercase(Locale.getDefault()))
        }
        return res
    }

    /**
     * Compares index, both address lines, remStart and isItPoi but not latitude or longitude, so
     * two addresses that differ only in coordinates are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Address

        if (index != other.index) return false
        if (mainAddress != other.mainAddress) return false
        if (subAddress != other.subAddress) return false
        if (remStart != other.remStart) return false
        if (isItPoi != other.isItPoi) return false

        return true
    }

    /**
     * Combines the same five fields as equals, so equal addresses hash alike; a null field adds 0.
     */
    override fun hashCode(): Int {
        var result = index?.hashCode() ?: 0
        result = 31 * result + (mainAddress?.hashCode() ?: 0)
        result = 31 * result + (subAddress?.hashCode() ?: 0)
        result = 31 * result + (remStart?.hashCode() ?: 0)
        result = 31 * result + (isItPoi?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Address(index=$index, mainAddress=$mainAddress, subAddress=$subAddress, remStart=$remStart, latitude=$latitude, longitude=$longitude, isItPoi=$isItPoi)"
    }

}
