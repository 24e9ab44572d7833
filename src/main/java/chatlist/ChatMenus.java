package chatlist;

import com.priravik.driver.R;

/** Menus of the newer chat screen (com.quararo.chat_list.ChatFragment). */
public final class ChatMenus {

    private ChatMenus() {
    }

    public static final int chat_menu = R.menu.chat_menu;
}
