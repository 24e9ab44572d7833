/*
 * Stores a duration converted once to milliseconds; TimeUnit.toMillis saturates at Long.MAX_VALUE
 * instead of overflowing.
 */
package scheduling;

import java.util.concurrent.TimeUnit;

/** A length of time. */
public final class TimeSpan {

    private final long millis;

    public TimeSpan(long value, TimeUnit unit) {
        this.millis = unit.toMillis(value);
    }

    public long toMillis() {
        return millis;
    }
}
