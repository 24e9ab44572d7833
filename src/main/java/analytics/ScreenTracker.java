package analytics;

import androidx.fragment.app.Fragment;

import screens.Screen;

/** Tells analytics that a newer screen was opened (tracking.Analytics, under the screen's name). */
public final class ScreenTracker {

    private ScreenTracker() {
    }

    public static void trackScreen(Fragment fragment, Screen screen) {
        new tracking.Analytics().track("p_" + screen.getName());
    }
}
