package toolbar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import navigation.Navigator;
import toolbaricons.ToolbarIconsKt;

/** The system-notification icon of a Java tab's toolbar: shown while there are open ones; a tap opens them. */
public final class TabsBinder {

    private TabsBinder() {
    }

    public static void bind(Fragment fragment, TabsViewModel viewModel, Toolbar toolbar, Navigator navigator) {
        ToolbarIconsKt.setupSystemNotificationIcon(fragment, viewModel, toolbar, () -> {
            navigator.openSystemNotifications(fragment.requireActivity());
            return kotlin.Unit.INSTANCE;
        });
    }
}
