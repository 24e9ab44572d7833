package panic;

import android.location.Location;

import androidx.fragment.app.FragmentActivity;

import com.quararo.map_point.MapActivity;

/** Opens the panic map of an alarm, or the map with a driver's position (com.quararo.map_point.MapActivity). */
public class PanicNavigator {

    public void openPanic(FragmentActivity activity, String id) {
        MapActivity.Companion.startPanic(activity, id);
    }

    public void showOnMap(FragmentActivity activity, String callsign, Location location) {
        MapActivity.Companion.startLocation(activity, callsign, location);
    }
}
