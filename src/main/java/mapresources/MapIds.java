package mapresources;

import com.priravik.driver.R;

/** The point and panic maps' ids (MapActivity). */
public final class MapIds {
	public static final int nav_host = R.id.map_nav_host;
	public static final int location_map = R.id.location_map;
	public static final int panic_map = R.id.panic_map;

	private MapIds() {
	}
}
