package ui;

import com.priravik.driver.R;

/** View ids the newer screens look up in their layouts (the support screen's toolbar and progress line). */
public final class ViewIds {

    private ViewIds() {
    }

    public static final int toolbar = R.id.toolbar;
    public static final int progress = R.id.progress;
}
