package com.priravik.remote.dto;

/**
 * A counter the status poll hands on (UpdateExResponse.getCounters): the number of new messages
 * from the administration, or the period of the list update in milliseconds.
 */
public final class Counter {

    public enum Kind {
        MESSAGES,
        UPDATE
    }

    private final Kind kind;
    private final long value;

    private Counter(Kind kind, long value) {
        this.kind = kind;
        this.value = value;
    }

    /** The count of new administration messages. */
    public static Counter createMessagesCounter(Integer count) {
        return new Counter(Kind.MESSAGES, count);
    }

    /** The list update period, in milliseconds. */
    public static Counter createUpdateCounter(long periodMillis) {
        return new Counter(Kind.UPDATE, periodMillis);
    }

    public Kind getKind() {
        return kind;
    }

    public long getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Counter(kind=" + kind + ", value=" + value + ")";
    }
}
