/*
 * Builds the navigation directions that open one system notification, from a fixed action id and a
 * new bundle.
 */
package com.quararo.system_notifications

import android.os.Bundle
import androidx.navigation.NavDirections

/** The system notifications graph's actions from the list (res/navigation/system_notifications_graph.xml). */
object SystemNotificationListFragmentDirections {

    fun openSystemNotification(id: String): NavDirections = object : NavDirections {
        override val actionId = com.priravik.driver.R.id.open_system_notification
        // The key must be "id", as SystemNotificationDetailsViewModel.Factory reads it and fails
        // with "no id" when it is absent.
        override val arguments = Bundle().apply { putString("id", id) }
    }
}
