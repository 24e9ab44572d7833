package base;

import android.app.Application;
import android.view.View;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.priravik.remote.dto.ChatChannelResponse;

import autoassign.AutoAssignTimerViewModel;
import chat.ChannelAnalytics;
import chat.ChannelNavigators;
import chat.ChannelsViewModel;
import di.AppComponent;
import locator.ComponentLocator;
import navigation.Navigator;
import systemnotifications.SystemNotificationsNavigator;
import toolbaricons.AutoIconViewModel;
import toolbaricons.SystemNotificationIconViewModel;

/**
 * The screen of the chat channels (com.quararo.chat_list.ChannelsFragment): a tap on a channel, and
 * what the screen takes from its base: its view models (made by the application's component), the
 * analytics and the navigators of the channels that are no conversation.
 */
public interface ChannelsHost {

    void onItemClick(View view, ChatChannelResponse channel);

    /** makes the view models the application's component binds */
    ViewModelProvider.Factory viewModelFactory = new ViewModelProvider.Factory() {
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras) {
            final Application app = extras.get(ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY);
            return (T) ((AppComponent) ComponentLocator.INSTANCE.get(app)).get(modelClass);
        }
    };

    SystemNotificationsNavigator systemNotificationsNavigator = new SystemNotificationsNavigator();
    dagger.Lazy<ChannelAnalytics> channelAnalytics = ChannelAnalytics::new;
    dagger.Lazy<ChannelNavigators.Support> supportChatNavigator = ChannelNavigators.Support::new;
    dagger.Lazy<ChannelNavigators.News> newsNavigator = ChannelNavigators.News::new;
    dagger.Lazy<ChannelNavigators.Notifications> notificationsNavigator = ChannelNavigators.Notifications::new;
    dagger.Lazy<ChannelNavigators.WebPage> webPageNavigator = ChannelNavigators.WebPage::new;
    /** what a tap on the auto-assignment's timer or icon opens */
    Navigator autoAssignState = new Navigator();
    /** the tab's toolbar takes nothing from outside */
    Object toolbarActions = null;

    default ChannelsViewModel getChannelsViewModel() {
        session.Session.sync("channels");
        return new ViewModelProvider((ViewModelStoreOwner) this, viewModelFactory).get(ChannelsViewModel.class);
    }

    default AutoAssignTimerViewModel getAutoAssignTimer() {
        return new ViewModelProvider((ViewModelStoreOwner) this, viewModelFactory).get(AutoAssignTimerViewModel.class);
    }

    default SystemNotificationIconViewModel getToolbarTitle() {
        return new ViewModelProvider((ViewModelStoreOwner) this, viewModelFactory).get(SystemNotificationIconViewModel.class);
    }

    default AutoIconViewModel getToolbarIcon() {
        return new ViewModelProvider((ViewModelStoreOwner) this, viewModelFactory).get(AutoIconViewModel.class);
    }
}
