package forceupdate;

import android.content.Context;
import android.content.Intent;

import com.priravik.driver.app.UpdateService;

/**
 * The check for a newer version of the app that the server may ask for after an order event: the
 * old app's own update check (UpdateService), started on check and stopped on reset.
 */
public final class ForceUpdateController {

    private final Context context;

    public ForceUpdateController(Context context) {
        this.context = context.getApplicationContext();
    }

    /** runs the update check after the event (e.g. "accept") */
    public void check(String event) {
        context.startService(new Intent(context, UpdateService.class));
    }

    /** a request succeeded: a running check for an update is no longer needed */
    public void reset(String event) {
        context.stopService(new Intent(context, UpdateService.class));
    }
}
