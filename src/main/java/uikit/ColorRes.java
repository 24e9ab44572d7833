package uikit;

import com.priravik.driver.R;

/** The system-notification banner's colours (SystemNotificationWarningWidget). */
public final class ColorRes {
    public static final int critical_background = R.color.critical_background;
    public static final int warning_background = R.color.warning_background;
    /** the cards of a group (com.priravik.screen.menu_impl.CommissionView) */
    public static final int surfaceBorder = R.color.commission_surface_border;

    private ColorRes() {
    }
}
