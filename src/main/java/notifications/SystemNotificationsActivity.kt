package notifications

import android.os.Bundle
import base.BaseActivity
import com.priravik.driver.R

/**
 * The system notifications' screen (navigation.Navigator.openSystemNotifications): the host of their
 * graph, the list (SystemNotificationListFragment) and a notification's details. The extra
 * "has_back_action" gives the list a back arrow.
 */
class SystemNotificationsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system_notifications)
    }
}
