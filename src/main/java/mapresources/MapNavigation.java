package mapresources;

import com.priravik.driver.R;

/** The point and panic maps' navigation graph. */
public final class MapNavigation {
	public static final int map_graph = R.navigation.map_graph;

	private MapNavigation() {
	}
}
