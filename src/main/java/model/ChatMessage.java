package model;

import android.location.Location;

/** A message of a chat channel as the newer chat screen (com.quararo.chat_list.ChatFragment) shows it. */
public class ChatMessage {

    /** who wrote it: the nickname and callsign another driver may be addressed by */
    public static class Author {
        private final String callsign, nickname;

        public Author(String callsign, String nickname) {
            this.callsign = callsign;
            this.nickname = nickname;
        }

        public String getCallsign() { return callsign; }

        public String getNickname() { return nickname; }
    }

    /** what kind of message it is */
    public abstract static class Kind {
        /** an alarm of another driver, which opens its panic map */
        public static final class Panic extends Kind {
            private final String panicId;

            public Panic(String panicId) { this.panicId = panicId; }

            public String getPanicId() { return panicId; }
        }

        /** another driver's message */
        public static final class Incoming extends Kind {
        }

        /** the dispatcher's message to all */
        public static final class Broadcast extends Kind {
        }

        /** the driver's own message */
        public static final class Outgoing extends Kind {
        }
    }

    private final long id;
    private final String text, date, to;
    private final Author author;
    private final Kind kind;
    private final Location location;

    public ChatMessage(long id, String text, String date, String to, Author author, Kind kind, Location location) {
        this.id = id;
        this.text = text;
        this.date = date;
        this.to = to;
        this.author = author;
        this.kind = kind;
        this.location = location;
    }

    public long getId() { return id; }

    public String getText() { return text; }

    public String getDate() { return date; }

    public String getTo() { return to; }

    public Author getAuthor() { return author; }

    public Kind getKind() { return kind; }

    public Location getLocation() { return location; }
}
