package intents;

import android.app.PendingIntent;

/** Flags of the app's pending intents: every one is immutable (Android 12+ asks that one be chosen). */
public final class PendingIntentFlags {

    private PendingIntentFlags() {
    }

    public static int immutable(int flags) {
        return flags | PendingIntent.FLAG_IMMUTABLE;
    }
}
