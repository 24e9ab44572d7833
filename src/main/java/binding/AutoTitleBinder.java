package binding;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import systemnotifications.SystemNotificationsNavigator;
import toolbaricons.SystemNotificationIconViewModel;
import toolbaricons.ToolbarIconsKt;

/** The system-notification icon of a newer Java screen's toolbar: shown while there are open ones; a tap opens them. */
public final class AutoTitleBinder {

    private AutoTitleBinder() {
    }

    public static void bind(Fragment fragment, SystemNotificationIconViewModel viewModel, Toolbar toolbar, SystemNotificationsNavigator navigator) {
        ToolbarIconsKt.setupSystemNotificationIcon(fragment, viewModel, toolbar, () -> {
            navigator.open(fragment.requireContext(), true, false);
            return kotlin.Unit.INSTANCE;
        });
    }
}
