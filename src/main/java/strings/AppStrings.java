/*
 * Holds two title string ids copied from R.string; its private constructor keeps it from being
 * instantiated.
 */
package strings;

import com.priravik.driver.R;

/** The map screen's titles (MapActivity). */
public final class AppStrings {
	public static final int callsign_location_title = R.string.callsign_location_title;
	public static final int panic_title = R.string.panic_title;

	private AppStrings() {
	}
}
