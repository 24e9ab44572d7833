package features

import com.priravik.driver.app.Preferences

/**
 * The address search on a map (SearchMapFragment) rather than the list (AddressSearchFragment):
 * where the driver shows the map (the old app's "map_view_visible" preference).
 */
fun isNewNavigation(): Boolean = Preferences.visibileMapView
