package intents;

import android.app.PendingIntent;

/** Flags of the app's pending intents: every one is immutable (Android 12+ asks that one be chosen). */
public final class PendingIntentFlags {

    private PendingIntentFlags() {
    }

    public static int immutable(int flags) {
        return flags | PendingIntent.FLAG_IMMUTABLE;
    }

    /** immutable with its flags left out (mask bit 1: no other flags), as Kotlin callers default it */
    public static int immutable$default(int flags, int mask, Object marker) {
        return immutable((mask & 1) != 0 ? 0 : flags);
    }
}
