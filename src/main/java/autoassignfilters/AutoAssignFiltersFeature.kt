package autoassignfilters

import android.app.Activity
import android.content.Intent

/**
 * The auto-assign filters: the auto filter of the zones (the destination whitelist of
 * ZonesSortActivity), opened for a result with request code 224 (the promo, AdvertisingActivity,
 * closes on it).
 */
class AutoAssignFiltersFeature {

    fun openAutoAssignFilters(activity: Activity) {
        activity.startActivityForResult(Intent().setClassName(activity, "com.quararo.zones_groups.zonessort.ZonesSortActivity").putExtra("type", "zones"), REQUEST_CODE)
    }

    companion object {
        const val REQUEST_CODE = 224
    }
}
