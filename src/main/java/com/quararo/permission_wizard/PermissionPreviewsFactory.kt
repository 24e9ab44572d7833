/*
 * Builds the wizard's pages from what this device and install need: the permissions the manifest
 * requests, the Android version, the launch count, earlier requests and whether bubbles are
 * available. Each page pairs a Permission with its skip and settings flags and its texts. Location
 * is the only page that cannot be skipped for good, and the battery optimization page is always
 * added, last.
 */
package com.quararo.permission_wizard

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import bubbles.BubblesManager
import config.Counters
import permissions.PermissionManager

/**
 * The wizard's pages, in order: each permission the app needs on this device (a runtime
 * permission only if the manifest asks for it and this Android version has it).
 */
class PermissionPreviewsFactory(private val bubblesManager: BubblesManager) {

    fun create(activity: Activity): List<PermissionPreview> {
        val declared = declaredPermissions(activity)
        // a runtime permission asked for on an earlier start and still not granted
        fun denied(name: String) = PermissionManager.wasRequested(activity, name)
                && activity.checkSelfPermission(name) != PackageManager.PERMISSION_GRANTED

        val previews = mutableListOf<PermissionPreview>()
        // Counters.launchCount above 1 means an earlier start, so coarse location is asked for;
        // otherwise fine. For example, a launch count of 1 gives ACCESS_FINE_LOCATION.
        val location = Permission.pick(Counters.launchCount > 1)
        if (location.manifestName in declared) {
            // pick sets no isPermanentlyDenied flag, so the same kind is made again with denied();
            // comparing manifest names tells fine from coarse because pick returns a plain
            // Permission.
            val permission = if (location.manifestName == Permission.fineLocation().manifestName)
                Permission.fineLocation(denied(location.manifestName)) else Permission.coarseLocation(denied(location.manifestName))
            previews += PermissionPreview(permission, canSkipForever = false, requiresSetting = false,
                R.drawable.permission_wizard_icon, R.string.permission_wizard_location_title, R.string.permission_wizard_location_description)
        }
        val notifications = Permission.notifications()
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU); below it no
        // page is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && notifications.manifestName in declared) {
            previews += PermissionPreview(Permission.notifications(denied(notifications.manifestName)), canSkipForever = true, requiresSetting = false,
                R.drawable.permission_wizard_icon, R.string.permission_wizard_notifications_title, R.string.permission_wizard_notifications_description)
        }
        // shared storage needs no permission from Android 10 on
        val storage = Permission.storage()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && storage.manifestName in declared) {
            previews += PermissionPreview(Permission.storage(denied(storage.manifestName)), canSkipForever = true, requiresSetting = false,
                R.drawable.permission_wizard_icon, R.string.permission_wizard_storage_title, R.string.permission_wizard_storage_description)
        }
        // Only a settings screen grants the overlay page, so requiresSetting is true; the page is
        // added only when bubbles can be shown.
        if (bubblesManager.isAvailable) {
            previews += PermissionPreview(Permission.overlay(), canSkipForever = true, requiresSetting = true,
                R.drawable.permission_wizard_icon, R.string.permission_wizard_overlay_title, R.string.permission_wizard_overlay_description)
        }
        previews += PermissionPreview(Permission.batteryOptimization(), canSkipForever = true, requiresSetting = false,
            R.drawable.permission_wizard_icon, R.string.permission_wizard_battery_title, R.string.permission_wizard_battery_description)
        return previews
    }

    /**
     * The permissions the manifest requests. If the package info is not found the set is empty, so
     * no runtime permission page is added and only the overlay and battery pages may remain.
     */
    private fun declaredPermissions(activity: Activity): Set<String> = try {
        activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions.orEmpty().toSet()
    } catch (e: PackageManager.NameNotFoundException) {
        emptySet()
    }
}
