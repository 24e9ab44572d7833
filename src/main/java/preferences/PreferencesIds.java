/*
 * Re-exposes the app's view and navigation destination ids as constants for the preferences
 * screens.
 */
package preferences;

import com.priravik.driver.R;

/** View and destination ids of the preferences' screens (com.quararo.preferences.*). */
public final class PreferencesIds {

    /**
     * Only constants here; no instances.
     */
    private PreferencesIds() {
    }

    public static final int fragment_container = R.id.fragment_container;
    public static final int nav_host = R.id.nav_host;
    public static final int maps_destination = R.id.maps_destination;
    public static final int offline_maps_destination = R.id.offline_maps_destination;
}
