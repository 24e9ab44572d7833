package com.quararo.preferences.widget;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.priravik.driver.R;

/**
 * Tests only: hosts the newer preference widgets as the framework does, in a
 * PreferenceFragmentCompat of a plain activity (their own screen, quararo's PreferencesActivity,
 * stays out of the build: the old settings screen is used).
 */
public class PreferencesHostActivity extends FragmentActivity {

    static final int CONTAINER = 0x7f7f0001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER);
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(CONTAINER, new Screen(), "preferences").commitNow();
        }
    }

    Screen screen() {
        return (Screen) getSupportFragmentManager().findFragmentByTag("preferences");
    }

    /** The two widgets, made in code as their preference XML would make them. */
    public static class Screen extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            final PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(requireContext());

            final ClearMapCachePreference mapCache = new ClearMapCachePreference(requireContext());
            mapCache.setKey("clear_map_cache");
            mapCache.setTitle("Map cache");
            mapCache.setWidgetLayoutResource(R.layout.preference_widget_cache_size);
            screen.addPreference(mapCache);

            final SeekBarPreferenceStyled seekBar = new SeekBarPreferenceStyled(requireContext());
            seekBar.setKey("zones_item_size");
            seekBar.setTitle("Zone row height");
            seekBar.setMax(100);
            seekBar.setDefaultValue(20);
            screen.addPreference(seekBar);

            setPreferenceScreen(screen);
        }
    }
}
