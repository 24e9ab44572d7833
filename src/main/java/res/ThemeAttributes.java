package res;

import com.priravik.driver.R;

/** The theme attributes of the map's colours. */
public final class ThemeAttributes {
	/** the window's background */
	public static final int backgroundColorAttr = android.R.attr.colorBackground;
	/** the colour of the map where nothing is drawn yet */
	public static final int mapColorAttr = R.attr.mapColor;

	private ThemeAttributes() {
	}
}
