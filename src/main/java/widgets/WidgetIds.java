package widgets;

import com.priravik.driver.R;

/** View ids of the newer screens' shared widgets. */
public final class WidgetIds {

    private WidgetIds() {
    }

    /** the screen's toolbar */
    public static final int toolbar = R.id.toolbar;
}
