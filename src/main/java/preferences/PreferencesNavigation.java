package preferences;

import com.priravik.driver.R;

/** Navigation graphs of the preferences' screens (com.quararo.preferences.citymaps). */
public final class PreferencesNavigation {

    private PreferencesNavigation() {
    }

    public static final int city_maps_graph = R.navigation.city_maps_graph;
}
