package location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import com.priravik.driver.app.DriverApplication
import com.priravik.driver.util.GoogleAnalyticsWrapper

/** What the driver allowed of the device's location. */
class LocationAccess(private val context: Context) {

    /**
     * The result of asking for location permissions (as an activity's onRequestPermissionsResult
     * gets it): reported, and once granted the GPS choice of the app is worked out again.
     */
    fun handleResult(permissions: Array<String>, grantResults: IntArray) {
        var granted = false
        for (i in permissions.indices) {
            val name = permissions[i]
            if (name != Manifest.permission.ACCESS_FINE_LOCATION && name != Manifest.permission.ACCESS_COARSE_LOCATION) continue
            val ok = i < grantResults.size && grantResults[i] == PackageManager.PERMISSION_GRANTED
            GoogleAnalyticsWrapper.trackEvent("Location", if (ok) "granted" else "denied", name.substringAfterLast('.'), null)
            granted = granted || ok
        }
        if (granted) DriverApplication.updateGPSPreference(context)
    }
}
