package screens;

/** A screen of the newer classes as analytics names it. */
public abstract class Screen {

    private final String name;

    protected Screen(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** a chat channel's conversation */
    public static final class Chat extends Screen {
        public Chat(String id) {
            super("chat_" + id);
        }
    }
}
