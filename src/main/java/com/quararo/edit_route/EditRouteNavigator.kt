package com.quararo.edit_route

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.priravik.driver.ui.activities.CompleteOrderActivity
import com.priravik.remote.dto.WaypointResponse
import com.quararo.address_search.AddressSearchActivity

/** Where the route editor goes: the address search for a point, and the order's completion after the route. */
class EditRouteNavigator {

    /** The order's completion (the old app's CompleteOrderActivity), once the route is saved. */
    fun openNextScreen(activity: Activity) {
        activity.startActivity(Intent(activity, CompleteOrderActivity::class.java))
    }

    /** The address search for a new point (position -1: added at the route's end); it looks up the point at once. */
    fun editWaypointIntent(context: Context): Intent =
        AddressSearchActivity.createIntent(context, null, -1, true, true)

    /** The address search for the route's point at the position, starting from it. */
    fun editWaypointIntent(context: Context, waypoint: WaypointResponse, position: Int): Intent =
        AddressSearchActivity.createIntent(context, waypoint, position, true, false)
}
