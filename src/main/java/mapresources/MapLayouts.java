package mapresources;

import com.priravik.driver.R;

/** The point and panic maps' layouts. */
public final class MapLayouts {
	public static final int activity_map = R.layout.activity_map;
	public static final int fragment_map = R.layout.fragment_map;

	private MapLayouts() {
	}
}
