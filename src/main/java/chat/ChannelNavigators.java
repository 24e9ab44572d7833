package chat;

import android.app.Activity;
import android.content.Intent;

import com.priravik.driver.ui.activities.AdmMessagesActivity;
import com.priravik.driver.ui.activities.WebViewActivity;

/** Where the chat channels that are no conversation lead (com.quararo.chat_list.ChannelsFragment). */
public final class ChannelNavigators {

    private ChannelNavigators() {
    }

    /** the conversation with the support service: the feedback screen */
    public static class Support {
        public void open(Activity activity, String id, String title, boolean clearTop, boolean hasBack) {
            activity.startActivity(new Intent(activity, feedback.FeedbackActivity.class));
        }
    }

    /** the dispatcher's announcements (the old app's list of them) */
    public static class News {
        public void open(Activity activity) {
            activity.startActivity(new Intent(activity, AdmMessagesActivity.class));
        }
    }

    /** the system notifications */
    public static class Notifications {
        public void open(Activity activity) {
            new navigation.Navigator().openSystemNotifications(activity);
        }
    }

    /** a page of the service, in the app's web view */
    public static class WebPage {
        public void open(Activity activity, String title) {
            activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra("title", title));
        }
    }
}
