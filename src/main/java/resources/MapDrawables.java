package resources;

import com.priravik.driver.R;

/** The maps' markers. */
public final class MapDrawables {
	/** an alarm's or a shown point's position */
	public static final int MARKER = R.drawable.map_marker;
	/** the driver's own position */
	public static final int LOCATION = R.drawable.ic_location;

	private MapDrawables() {
	}
}
