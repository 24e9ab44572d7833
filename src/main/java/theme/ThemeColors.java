package theme;

import com.priravik.driver.R;

/** Colors of the newer classes' widgets (res/values/colors.xml). */
public final class ThemeColors {

    private ThemeColors() {
    }

    /** com.quararo.preferences.widget.SeekBarPreferenceStyled: its thumb */
    public static final int seek_bar_thumb = R.color.seek_bar_thumb;
    /** com.quararo.preferences.widget.SeekBarPreferenceStyled: its progress */
    public static final int seek_bar_progress = R.color.seek_bar_progress;
}
