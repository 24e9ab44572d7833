package platform

import android.os.Build

/** The Android version the app runs on. */
object Sdk {

    /** Android 12 (S) or newer */
    @JvmStatic
    val isAtLeastS: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
}
