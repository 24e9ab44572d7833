package menus;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.Lazy;
import kotlin.LazyKt;

/** A newer screen's toolbar menu (the chat's): the screen itself handles its items. */
public class MenuViewModel extends ViewModel {

    public static Lazy<MenuViewModel> provide(Fragment fragment, ViewModelProvider.Factory factory) {
        return LazyKt.lazy(() -> new ViewModelProvider(fragment, factory).get(MenuViewModel.class));
    }
}
