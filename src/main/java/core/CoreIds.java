package core;

import com.priravik.driver.R;

/** The common view ids of the newer screens' layouts (the toolbar and its progress line). */
public final class CoreIds {

    private CoreIds() {
    }

    public static final int toolbar = R.id.toolbar;
    public static final int progress = R.id.progress;
}
