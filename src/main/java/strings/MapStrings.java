package strings;

import com.priravik.driver.R;

/** The panic map's texts. */
public final class MapStrings {
	public static final int ERROR_DEFAULT = R.string.panic_load_error;

	private MapStrings() {
	}
}
