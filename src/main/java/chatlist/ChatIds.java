/*
 * Exposes the chat screen's view ids as constants in this package, each aliasing the matching R.id
 * entry, so that screen's code can use these short names.
 */
package chatlist;

import com.priravik.driver.R;

/** View ids of the newer chat screen (com.quararo.chat_list.ChatFragment, layout fragment_chat). */
public final class ChatIds {

    /**
     * The private constructor keeps the class from being instantiated; it holds only constants.
     */
    private ChatIds() {
    }

    /**
     * The values come from R, so renaming an id in the layout means changing the matching line
     * here too.
     */
    public static final int empty_placeholder = R.id.chat_empty_placeholder;
    public static final int header_title = R.id.chat_header_title;
    public static final int header_image = R.id.chat_header_image;
    public static final int messages_list = R.id.chat_messages_list;
    public static final int scroll_button = R.id.chat_scroll_button;
    public static final int unread_badge = R.id.chat_unread_badge;
    public static final int unread_container = R.id.chat_unread_container;
    public static final int content = R.id.chat_content;
    public static final int input_container = R.id.chat_input_container;
    public static final int message_input = R.id.chat_message_input;
    public static final int input_panel = R.id.chat_input_panel;
    public static final int send_button = R.id.chat_send_button;
    public static final int remember_choice = R.id.chat_remember_choice;
    public static final int nickname_option = R.id.chat_nickname_option;
    public static final int callsign_option = R.id.chat_callsign_option;
}
