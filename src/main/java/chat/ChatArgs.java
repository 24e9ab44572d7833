/*
 * Carries four values fixed in the constructor and hands them to the chat screen as a Bundle.
 */
package chat;

import android.os.Bundle;

/** The arguments of the newer chat screen (com.quararo.chat_list.ChatFragment), under the keys it reads. */
public final class ChatArgs {

    private final String id, name;
    private final int type;
    private final boolean opened;

    public ChatArgs(String id, String name, int type, boolean opened) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.opened = opened;
    }

    /**
     * Builds a new Bundle on every call, so changing the returned one leaves this object
     * untouched.
     */
    public Bundle toBundle() {
        final Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("name", name);
        bundle.putInt("type", type);
        bundle.putBoolean("opened", opened);
        return bundle;
    }
}
