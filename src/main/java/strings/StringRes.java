package strings;

import com.priravik.driver.R;

/** The system-notification banner's texts (SystemNotificationWarningWidget). */
public final class StringRes {
    public static final int system_notification_critical = R.string.system_notification_critical;
    public static final int system_notification_warning = R.string.system_notification_warning;
    /** the accept button tapped with no current order (ui.listener.AcceptOrder) */
    public static final int order_number_missing = R.string.order_number_missing;

    private StringRes() {
    }
}
