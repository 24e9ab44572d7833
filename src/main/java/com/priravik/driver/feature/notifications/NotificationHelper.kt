package com.priravik.driver.feature.notifications

import android.app.NotificationManager
import android.content.Context

/** The app's notifications in the status bar. */
class NotificationHelper(context: Context) {

    private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun cancel(id: Int) {
        manager.cancel(id)
    }
}
