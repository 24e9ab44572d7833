package searchmap

import com.priravik.remote.dto.WaypointResponse

/** The host of the map address search: told the address picked, under the search's result key. */
interface AddressSelectionHost {
    fun onAddressSelected(resultKey: String, response: WaypointResponse)
}
