/*
 * String resource ids kept as constants: the support screen's title, and its messages for an app
 * or link that cannot be opened.
 */
package localization;

import com.priravik.driver.R;

/** The texts of the support screen (com.priravik.screen.support_impl.SupportActivity). */
public final class Strings {

    private Strings() {
    }

    public static final int supportTitle = R.string.support_title;
    public static final int appOpenError = R.string.error_open_app;
    public static final int linkOpenError = R.string.error_open_link;
}
