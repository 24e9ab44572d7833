package widgets;

import com.priravik.driver.R;

/** View ids of the newer screens' toolbar and progress (com.priravik.screen.money_transfer_to_driver). */
public final class Ids {

    private Ids() {
    }

    public static final int toolbar = R.id.toolbar;
    public static final int progressIndicator = R.id.progressIndicator;
}
