package app;

import android.content.Context;

import com.priravik.driver.app.ApplicationContext;

/**
 * The driver's state as the newer Java screens read it, taken from the old app's ApplicationContext
 * by sync(): the status ("EMPTY", "PAUSED", "IN_HOME", ...), the alarm being followed and the chat ban.
 */
public final class DriverState {

    private DriverState() {
    }

    public static String driverStatus;
    public static String activePanicId;
    public static boolean chatInputLimited;

    public static void sync() {
        driverStatus = ApplicationContext.currentDriverStatus;
        activePanicId = ApplicationContext.currentAlarmID;
        chatInputLimited = ApplicationContext.chatBan;
    }

    /** Follows this alarm from now on, as the old app does with a new one. */
    public static void setActivePanic(Context context, String id) {
        ApplicationContext.newAlarm(context.getSharedPreferences("Preferences", Context.MODE_PRIVATE), id);
        activePanicId = id;
    }
}
