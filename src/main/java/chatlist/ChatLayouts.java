package chatlist;

import com.priravik.driver.R;

/** Layouts of the newer chat screen (com.quararo.chat_list.ChatFragment). */
public final class ChatLayouts {

    private ChatLayouts() {
    }

    public static final int dialog_name_choice = R.layout.dialog_chat_name_choice;
}
