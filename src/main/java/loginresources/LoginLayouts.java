/*
 * Layout ids of the organization picker and its rows, as constants. The private constructor leaves
 * only the constants to use.
 */
package loginresources;

import com.priravik.driver.R;

/** The login screens' layouts. */
public final class LoginLayouts {
	public static final int fragment_select_organization = R.layout.fragment_select_organization;
	public static final int item_organization = R.layout.item_organization;

	private LoginLayouts() {
	}
}
