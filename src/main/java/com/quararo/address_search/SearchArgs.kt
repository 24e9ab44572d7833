package com.quararo.address_search

import android.os.Bundle
import androidx.core.os.BundleCompat
import androidx.navigation.NavArgs
import com.priravik.remote.dto.WaypointResponse

private fun Bundle.waypoint(key: String): WaypointResponse? = BundleCompat.getParcelable(this, key, WaypointResponse::class.java)

/** The map search's arguments (addressSearchGraph's newAddressSearchFragment). */
data class SearchMapArgs(val cityData: WaypointResponse?, val searchOnStart: Boolean, val resultKey: String) : NavArgs {

    fun toBundle() = Bundle().apply {
        putParcelable("cityData", cityData)
        putBoolean("searchOnStart", searchOnStart)
        putString("resultKey", resultKey)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = SearchMapArgs(
            bundle.waypoint("cityData"), bundle.getBoolean("searchOnStart", true), bundle.getString("resultKey").orEmpty()
        )
    }
}

/** The list search's argument (addressSearchGraph's addressSearchFragment): the city or point it starts from. */
data class AddressSearchFragmentArgs(val cityData: WaypointResponse?) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = AddressSearchFragmentArgs(bundle.waypoint("cityData"))
    }
}

/** The key the list search hands its result back under (the route point's position). */
data class SearchResultRoute(val requestKey: String) {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = SearchResultRoute(bundle.getString("requestKey").orEmpty())
    }
}

/** The map search's start: from the waypoint, the result under the point's position; forceUpdatePoint looks up the point at once. */
class NewNavigationArgs(private val waypoint: WaypointResponse?, private val pointPosition: Int, private val forceUpdatePoint: Boolean) {
    fun build(): Bundle = SearchMapArgs(waypoint, forceUpdatePoint, pointPosition.toString()).toBundle()
}

/** The list search's start: from the waypoint, the result under the point's position. */
class LegacyNavigationArgs(private val waypoint: WaypointResponse?, private val pointPosition: Int) {
    fun build(): Bundle = Bundle().apply {
        putParcelable("cityData", waypoint)
        putString("requestKey", pointPosition.toString())
    }
}
