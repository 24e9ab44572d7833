/*
 * Re-exposes two app layout ids as constants for the preferences screens.
 */
package preferences;

import com.priravik.driver.R;

/** Layouts of the preferences' screens (com.quararo.preferences.*). */
public final class PreferencesLayouts {

    private PreferencesLayouts() {
    }

    public static final int activity_system_permission_preferences = R.layout.activity_system_permission_preferences;
    public static final int activity_city_maps = R.layout.activity_city_maps;
}
