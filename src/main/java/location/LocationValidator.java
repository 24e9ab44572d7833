package location;

import android.location.Location;

import com.priravik.driver.app.AbsLocationListener;

/** Whether a position fix may be sent: the old app's rule (AbsLocationListener.isValid). */
public class LocationValidator {

    public boolean isUsable(Location location) {
        return location != null && AbsLocationListener.isValid(location);
    }
}
