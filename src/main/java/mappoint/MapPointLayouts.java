package mappoint;

import com.priravik.driver.R;

/** The panic map's layouts. */
public final class MapPointLayouts {
	public static final int FRAGMENT = R.layout.fragment_map;
	/** the alarm's panel over the map */
	public static final int CONTENT = R.layout.view_content_text;

	private MapPointLayouts() {
	}
}
