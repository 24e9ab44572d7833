package strings;

import com.priravik.driver.R;

/** String ids the newer Java classes name (the same resources as R.string). */
public final class Strings {

    private Strings() {
    }

    /** com.quararo.preferences.permissions.SystemPermissionPreferencesActivity's title */
    public static final int system_permissions_title = R.string.system_permissions_title;
    /** com.quararo.preferences.citymaps.CityMapsActivity: the screen could not be opened */
    public static final int error_generic = R.string.ErrorTryAgain;
    /** AcceptOrderCommand: the order was accepted and the server sent no text */
    public static final int ORDER_ACCEPT = R.string.OrderAccepted;

    /** com.quararo.feedback.types.FeedbackTypesFragment: its texts */
    public static final int error_default = R.string.error_default;
    public static final int feedback_header_title = R.string.feedback_header_title;
    public static final int feedback_header_subtitle = R.string.feedback_header_subtitle;
    public static final int feedback_type_change = R.string.feedback_type_change;
    public static final int feedback_type_select = R.string.feedback_type_select;
    public static final int feedback_title = R.string.feedback_title;

    /** com.quararo.chat_list.ChatFragment and OrderChatActivity: their texts */
    public static final int chat_title = R.string.chat_title;
    public static final int chat_title_prefixed = R.string.chat_title_prefixed;
    public static final int empty_message = R.string.empty_message;
    public static final int chat_prefill_text = R.string.chat_prefill_text;
    public static final int panic_unavailable_at_home = R.string.panic_unavailable_at_home;
    public static final int panic_unavailable = R.string.panic_unavailable;
    public static final int panic_load_failed = R.string.panic_load_failed;
    public static final int choose_name_title = R.string.choose_name_title;
    public static final int cancel = R.string.cancel;
    public static final int location_will_be_sent = R.string.location_will_be_sent;
    public static final int message_copied = R.string.message_copied;
}
