/*
 * Three point states. Ordinal and values() follow the declared order.
 */
package com.priravik.remote.dto.nextaddress

enum class PointType {
    NOT_VISITED,
    LEFT,
    VISITED
}
