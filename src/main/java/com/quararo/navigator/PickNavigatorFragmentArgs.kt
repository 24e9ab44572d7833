/*
 * Moves the target point between a Bundle written by toBundle and a SavedStateHandle read by
 * fromSavedStateHandle, both under the keys "latitude" and "longitude"; a missing key fails with
 * IllegalStateException.
 */
package com.quararo.navigator

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle

/** PickNavigatorFragment's arguments: the position of the point to drive to. */
data class PickNavigatorFragmentArgs(val latitude: Float, val longitude: Float) {

    fun toBundle() = Bundle().apply {
        putFloat("latitude", latitude)
        putFloat("longitude", longitude)
    }

    companion object {
        @JvmStatic
        fun fromSavedStateHandle(handle: SavedStateHandle) = PickNavigatorFragmentArgs(
            checkNotNull(handle.get<Float>("latitude")) { "no latitude" },
            checkNotNull(handle.get<Float>("longitude")) { "no longitude" },
        )
    }
}
