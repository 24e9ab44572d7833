package search

import com.priravik.remote.dto.WaypointResponse

/** The host of the list address search: told the address picked, under the search's request key. */
interface SearchResultReceiver {
    fun onResult(requestKey: String, result: WaypointResponse)
}
