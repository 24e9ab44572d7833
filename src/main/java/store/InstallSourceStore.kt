package store

import android.content.Context
import android.os.Build

/**
 * Records where the app was installed from (the installing package, e.g. a store, or "" when the
 * system does not know it) and the referrer the caller gives, in the app's preferences.
 */
class InstallSourceStore(context: Context) {
    private val context = context.applicationContext
    private val prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun record(referrer: String) {
        prefs.edit().putString(KEY_INSTALLER, installer() ?: "").putString(KEY_REFERRER, referrer)
            .putLong(KEY_RECORDED_AT, System.currentTimeMillis()).apply()
    }

    /** The installing package recorded last, or null if nothing was recorded. */
    fun recordedInstaller(): String? = prefs.getString(KEY_INSTALLER, null)

    private fun installer(): String? = try {
        val pm = context.packageManager
        if (Build.VERSION.SDK_INT >= 30) pm.getInstallSourceInfo(context.packageName).installingPackageName
        else @Suppress("DEPRECATION") pm.getInstallerPackageName(context.packageName)
    } catch (e: Exception) {
        null
    }

    companion object {
        const val PREFS = "Preferences"
        const val KEY_INSTALLER = "install_source"
        const val KEY_REFERRER = "install_referrer"
        const val KEY_RECORDED_AT = "install_source_recorded_at"
    }
}
