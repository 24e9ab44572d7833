package permissions

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * One runtime permission of the activity: whether it was asked for before (kept in the app's
 * preferences), and whether only the system settings can grant it now.
 */
class PermissionManager(
    private val activity: Activity,
    private val analytics: PermissionAnalytics,
    private val requestCode: Int,
    private val permission: String,
) {

    /**
     * Asked for before, not granted, and the system shows no rationale: the driver chose "don't ask
     * again", so a request would be refused without a dialog.
     */
    fun needsSettings(): Boolean =
        wasRequested(activity, permission)
                && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)

    fun markRequested() {
        prefs(activity).edit().putBoolean(KEY + permission, true).apply()
    }

    companion object {
        private const val KEY = "requested."

        private fun prefs(context: Context) = context.getSharedPreferences("permission_requests", Context.MODE_PRIVATE)

        /** whether the app asked for the permission before (on this start or an earlier one) */
        @JvmStatic
        fun wasRequested(context: Context, permission: String): Boolean = prefs(context).getBoolean(KEY + permission, false)
    }
}
