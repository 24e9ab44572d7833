package toolbar;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import kotlin.Lazy;
import kotlin.LazyKt;

import notifications.SystemNotificationsRepository;
import toolbaricons.SystemNotificationIconViewModel;

/** The system-notification icon of a Java tab's toolbar (GroupsFragment): shown while the driver has open system notifications. */
public class TabsViewModel extends SystemNotificationIconViewModel {

    public TabsViewModel(SystemNotificationsRepository repository) {
        super(repository);
    }

    /** the fragment's view model, made by the factory when first asked */
    public static Lazy<TabsViewModel> provide(Fragment fragment, ViewModelProvider.Factory factory) {
        return LazyKt.lazy(() -> new ViewModelProvider(fragment, factory).get(TabsViewModel.class));
    }
}
