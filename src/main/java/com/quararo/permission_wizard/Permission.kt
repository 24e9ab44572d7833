package com.quararo.permission_wizard

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import androidx.core.content.ContextCompat
import kotlinx.coroutines.delay

/**
 * A permission the app asks the driver for. Two are the same permission when their kind and
 * manifest name are; manifestName names it in the analytics and the ignore policy.
 */
sealed class Permission(val manifestName: String, val isRequired: Boolean) {

    abstract fun isGranted(context: Context): Boolean

    /**
     * Whether it is granted after the driver came back from the settings; the system may apply
     * the change a moment later, so it is checked a few times.
     */
    suspend fun awaitGranted(context: Context): Boolean {
        repeat(AWAIT_CHECKS) {
            if (isGranted(context)) return true
            delay(AWAIT_STEP_MS)
        }
        return isGranted(context)
    }

    /** The system screen where the driver grants it: the app's details by default. */
    open fun settingsIntent(context: Context): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))

    override fun equals(other: Any?): Boolean =
        other is Permission && other.javaClass == javaClass && other.manifestName == manifestName

    override fun hashCode(): Int = manifestName.hashCode()

    override fun toString(): String = javaClass.simpleName + "(" + manifestName + ")"

    /**
     * A runtime permission, asked for with the system's dialog. isPermanentlyDenied: it was asked
     * for on an earlier start and refused, so the wizard asks again.
     */
    class Runtime(manifestName: String, isRequired: Boolean = false, val isPermanentlyDenied: Boolean = false) :
        Permission(manifestName, isRequired) {

        override fun isGranted(context: Context): Boolean =
            ContextCompat.checkSelfPermission(context, manifestName) == PackageManager.PERMISSION_GRANTED
    }

    /** A special permission that only a system settings screen (action) grants. */
    class System(manifestName: String, private val action: String, private val granted: (Context) -> Boolean) :
        Permission(manifestName, false) {

        override fun isGranted(context: Context): Boolean = granted(context)

        override fun settingsIntent(context: Context): Intent =
            Intent(action, Uri.parse("package:" + context.packageName))
    }

    /** A notice about the device's setup; it needs no answer (the wizard shows it once). */
    class Warning(name: String, private val resolved: (Context) -> Boolean) : Permission(name, false) {

        override fun isGranted(context: Context): Boolean = resolved(context)
    }

    companion object {
        private const val AWAIT_CHECKS = 5
        private const val AWAIT_STEP_MS = 200L

        /**
         * The location permission the app asks for: precise location on the first start; once the
         * app has been started before, approximate location is enough.
         */
        @JvmStatic
        fun pick(startedBefore: Boolean): Permission = if (startedBefore) coarseLocation() else fineLocation()

        @JvmStatic
        fun fineLocation(isPermanentlyDenied: Boolean = false): Permission =
            Runtime(Manifest.permission.ACCESS_FINE_LOCATION, true, isPermanentlyDenied)

        @JvmStatic
        fun coarseLocation(isPermanentlyDenied: Boolean = false): Permission =
            Runtime(Manifest.permission.ACCESS_COARSE_LOCATION, true, isPermanentlyDenied)

        @JvmStatic
        fun camera(): Permission = Runtime(Manifest.permission.CAMERA)

        @JvmStatic
        fun microphone(): Permission = Runtime(Manifest.permission.RECORD_AUDIO)

        @JvmStatic
        fun bluetooth(): Permission = Runtime(Manifest.permission.BLUETOOTH)

        @JvmStatic
        fun storage(isPermanentlyDenied: Boolean = false): Permission =
            Runtime(Manifest.permission.WRITE_EXTERNAL_STORAGE, false, isPermanentlyDenied)

        @JvmStatic
        fun bluetoothScan(): Permission = Runtime(Manifest.permission.BLUETOOTH_SCAN)

        @JvmStatic
        fun bluetoothConnect(): Permission = Runtime(Manifest.permission.BLUETOOTH_CONNECT)

        @JvmStatic
        fun notifications(isPermanentlyDenied: Boolean = false): Permission =
            Runtime(Manifest.permission.POST_NOTIFICATIONS, false, isPermanentlyDenied)

        /** drawing over other apps (the bubbles) */
        @JvmStatic
        fun overlay(): Permission =
            System(Manifest.permission.SYSTEM_ALERT_WINDOW, Settings.ACTION_MANAGE_OVERLAY_PERMISSION) { Settings.canDrawOverlays(it) }

        /** the system's battery saving may stop the app in the background while the driver waits for orders */
        @JvmStatic
        fun batteryOptimization(): Permission = Warning("battery_optimization") {
            (it.getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(it.packageName)
        }
    }
}
