package intents;

import android.content.Intent;

import kotlin.Pair;

/** An intent carrying the pairs as extras (the caller sets its target), for Java callers. */
public final class IntentFactory {

    private IntentFactory() {
    }

    @SafeVarargs
    public static Intent createIntent(Pair<String, ?>... pairs) {
        return Intents.intentOf(pairs);
    }
}
