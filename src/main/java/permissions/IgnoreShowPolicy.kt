package permissions

import android.content.Context
import com.quararo.permission_wizard.Permission

/** The permissions the driver chose not to be asked for again (kept in the app's preferences). */
class IgnoreShowPolicy(context: Context) {

    private val prefs = context.getSharedPreferences("permission_wizard", Context.MODE_PRIVATE)

    fun isIgnored(permission: Permission): Boolean = prefs.getBoolean(KEY + permission.manifestName, false)

    fun ignore(permission: Permission) {
        prefs.edit().putBoolean(KEY + permission.manifestName, true).apply()
    }

    private companion object {
        const val KEY = "ignored."
    }
}
