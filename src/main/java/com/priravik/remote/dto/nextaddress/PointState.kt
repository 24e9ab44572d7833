/*
 * Carries a point's visit state for serialization, with pointType written under the key newState
 * and the coordinates under pointLatitude and pointLongitude.
 */
package com.priravik.remote.dto.nextaddress

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class PointState (
    val pointIndex: Int = 1,
    @SerialName("newState")
    var pointType: PointType = PointType.NOT_VISITED,
    @SerialName("pointLatitude")
    val latitude: Double? = null,
    @SerialName("pointLongitude")
    val longitude: Double? = null
) {
    /**
     * Transient body properties are neither encoded nor decoded and sit outside data-class equals
     * and copy, so a decoded object holds these initial values.
     */
    @Transient var pointInnerRadius: Int = 0
    @Transient var pointOuterRadius: Int = 0
    @Transient val transitions: Int = 6
    @Transient val expirationDuration: Long = -1L

    val hasLocation: Boolean
        get() = latitude != null && longitude != null

    fun isNotVisited(): Boolean = pointType == PointType.NOT_VISITED
    fun isLeft(): Boolean = pointType == PointType.LEFT
    fun isVisited(): Boolean = pointType == PointType.VISITED
}
