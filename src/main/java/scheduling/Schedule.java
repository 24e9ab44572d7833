package scheduling;

/** When a scheduled request (api.RequestManager.schedule) runs. */
public abstract class Schedule {

    /** Every interval, the first time after delay. */
    public static final class Periodic extends Schedule {

        public final TimeSpan interval;
        public final TimeSpan delay;

        public Periodic(TimeSpan interval, TimeSpan delay) {
            this.interval = interval;
            this.delay = delay;
        }
    }
}
