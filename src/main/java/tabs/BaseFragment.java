package tabs;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

/**
 * The base of the main screen's tab fragments (GroupsFragment, OrderGroupsFragment): a newer
 * fragment whose messages are shown above its anchor view, with what the Java tab takes from its
 * base: the application's component sets the public fields of the types it binds (analytics, the
 * navigators, the request runner); the view models come from the component too; keySuffix is the
 * driver's callsign, which the tab's saved settings are kept under.
 */
public abstract class BaseFragment extends base.BaseFragment {

    public analytics.Analytics analytics;
    public analytics.Analytics screenAnalytics;
    /** opens the screens a tab's banner and toolbar icons lead to */
    public navigation.Navigator navigator;
    /** opens the auto-assignment (its timer and icon) */
    public navigation.Navigator router;
    /** what the tab's toolbar takes from outside: nothing here */
    public Object tabNavigation;
    /** runs the tab's requests to the server, scheduled */
    public dagger.Lazy<api.RequestManager> commandExecutor;
    public intercity.IntercityNavigator intercityNavigator;
    public config.RemoteConfig remoteConfig;
    public String keySuffix;

    public final ViewModelProvider.Factory tabsViewModelFactory = base.ChannelsHost.viewModelFactory;
    public final ViewModelProvider.Factory autoIconViewModelFactory = base.ChannelsHost.viewModelFactory;
    public final ViewModelProvider.Factory autoAssignTimerViewModelFactory = base.ChannelsHost.viewModelFactory;
    public final ViewModelProvider.Factory systemNotificationViewModelFactory = base.ChannelsHost.viewModelFactory;

    public BaseFragment() {
        super();
    }

    public BaseFragment(int layout) {
        super(layout);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        keySuffix = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("callsign", null);
    }

    /** the tab's state: the size of its items and whether (and how often) it polls the server */
    public base.BaseViewModel getViewModel() {
        return new ViewModelProvider(this, base.ChannelsHost.viewModelFactory).get(base.BaseViewModel.class);
    }

    /** the view the tab's messages (snackbars) are shown above; null: the screen's bottom */
    public View getAnchorView() {
        return null;
    }
}
