package domain;

/** Whether a screen's periodic request to the server runs (a session is open), and how often (ms). */
public final class CommandState {

    private final boolean stopped;
    private final long interval;

    public CommandState(boolean stopped, long interval) {
        this.stopped = stopped;
        this.interval = interval;
    }

    public boolean isStopped() {
        return stopped;
    }

    public long getInterval() {
        return interval;
    }
}
