package commonresources;

import com.priravik.driver.R;

/** Ids the newer screens' layouts share. */
public final class CommonIds {
	public static final int toolbar = R.id.toolbar;

	private CommonIds() {
	}
}
