package session;

import com.priravik.driver.app.DriverApplication;

/** Whether the driver's session is open (the old app's DriverApplication.isLoggedIn, taken by sync()) and the screen the analytics events come from. */
public final class Session {

    private Session() {
    }

    public static boolean active;
    public static String source;

    public static void sync(String screen) {
        active = DriverApplication.isLoggedIn;
        source = screen;
    }
}
