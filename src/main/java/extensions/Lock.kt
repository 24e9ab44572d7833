package extensions

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context

/** The device is locked (the screen shows over the lock screen). */
val Activity.isLocked: Boolean
    get() = (getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isKeyguardLocked
