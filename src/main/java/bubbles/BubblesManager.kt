package bubbles

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

/** The app's floating bubbles over other apps. */
class BubblesManager(private val context: Context) {

    /** Bubbles can be shown only if the app's manifest asks for drawing over other apps. */
    val isAvailable: Boolean
        get() = try {
            context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
                .requestedPermissions.orEmpty().contains(Manifest.permission.SYSTEM_ALERT_WINDOW)
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
}
