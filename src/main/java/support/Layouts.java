package support;

import com.priravik.driver.R;

/** The layouts of the support screen (com.priravik.screen.support_impl.SupportActivity). */
public final class Layouts {

    private Layouts() {
    }

    /** a support item's row */
    public static final int item = R.layout.item_support;
}
