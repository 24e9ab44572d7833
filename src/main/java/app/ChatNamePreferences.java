package app;

import android.content.Context;

import com.priravik.driver.app.Preferences;

/**
 * How the newer chat addresses another driver ("nickname", "callsign", "disable" or null: ask):
 * the old app's "address_in_chat" preference (Preferences.addressInChat).
 */
public final class ChatNamePreferences {

    private ChatNamePreferences() {
    }

    public static String nameMode = Preferences.addressInChat;

    public static void saveNameMode(Context context, String mode) {
        Preferences.setAddressInChat(context, mode);
        nameMode = mode;
    }
}
