package permissions

import com.priravik.driver.util.GoogleAnalyticsWrapper

/** The permission requests' events, sent the old app's way (GoogleAnalyticsWrapper, category "Permissions"). */
class PermissionAnalytics {

    fun logShown(permission: String) = event("shown", permission)

    fun logGranted(permission: String) = event("granted", permission)

    fun logDenied(permission: String) = event("denied", permission)

    fun logSkipped(permission: String) = event("skipped", permission)

    /** a request was started: by the system's dialog (inApp) or in the system settings */
    fun logResult(permission: String, inApp: Boolean) = event(if (inApp) "requested" else "settings", permission)

    /** the permissions the app already holds */
    fun logAvailable(permissions: List<String>) = event("available", permissions.joinToString(","))

    private fun event(action: String, label: String) {
        GoogleAnalyticsWrapper.trackEvent("Permissions", action, label, null)
    }
}
