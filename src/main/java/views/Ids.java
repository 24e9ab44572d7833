package views;

import com.priravik.driver.R;

/** View ids the newer screens look up in their layouts (the social pages' toolbar and progress line). */
public final class Ids {

    private Ids() {
    }

    public static final int toolbar = R.id.toolbar;
    public static final int progress_indicator = R.id.progress;
}
