/*
 * Starts the system notifications screen with a has_back_action extra, from any context.
 */
package systemnotifications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Opens the system notifications from a newer Java screen (navigation.Navigator.openSystemNotifications). */
public class SystemNotificationsNavigator {

    public void open(Context context, boolean hasBackAction, boolean newTask) {
        final Intent intent = new Intent(context, notifications.SystemNotificationsActivity.class).putExtra("has_back_action", hasBackAction);
        // Starting an activity from a non-Activity context needs the new-task flag, so it is added
        // then even when newTask is false.
        if (newTask || !(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
