package widgets;

import com.priravik.driver.R;

/** View ids the newer classes' widgets look up. */
public final class ViewIds {

    private ViewIds() {
    }

    /** com.quararo.preferences.widget.ClearMapCachePreference: the cache size, in its widget layout preference_widget_cache_size */
    public static final int cacheSize = R.id.cacheSize;
}
