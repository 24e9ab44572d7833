package com.priravik.driver.feature.session

import android.content.Context
import androidx.startup.Initializer
import com.priravik.driver.app.DriverApplication

/**
 * Starts the driver's session once the login and its permissions are done: from then on the
 * app's start goes straight to the main screen (LoginActivity, as after the old login), whose
 * screens bind the driver service.
 */
class SessionInitializer : Initializer<Unit> {

    override fun create(context: Context) {
        DriverApplication.isLaunched = true
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
