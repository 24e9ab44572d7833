package waypoints

import com.priravik.remote.dto.WaypointResponse
import search.SearchResultReceiver
import searchmap.AddressSelectionHost

/**
 * The host of the address search's screens, told the address picked for the route point at
 * position. The list search (SearchResultReceiver) and the map search (AddressSelectionHost) hand
 * it their result under the key they were given: the point's position.
 */
interface WaypointSelectListener : SearchResultReceiver, AddressSelectionHost {

    fun onWaypointSelected(position: Int, waypoint: WaypointResponse)

    override fun onResult(requestKey: String, result: WaypointResponse) =
        onWaypointSelected(requestKey.toIntOrNull() ?: -1, result)

    override fun onAddressSelected(resultKey: String, response: WaypointResponse) =
        onWaypointSelected(resultKey.toIntOrNull() ?: -1, response)
}
