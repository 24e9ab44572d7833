package drawables;

import com.priravik.driver.R;

/** Drawables the newer Java screens name. */
public final class Drawables {

    private Drawables() {
    }

    /** the chat input's location toggle: on (the location goes with the next message) and off */
    public static final int ic_location_on = R.drawable.ic_chat_location_on;
    public static final int ic_location_off = R.drawable.ic_chat_location_off;
}
