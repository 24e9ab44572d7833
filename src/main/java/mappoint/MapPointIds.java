package mappoint;

import com.priravik.driver.R;

/** The panic map's ids. */
public final class MapPointIds {
	/** the alarm's panel (view_content_text) */
	public static final int CONTENT_TEXT = R.id.content_panel;

	private MapPointIds() {
	}
}
