package menus;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import navigation.Navigator;
import toolbaricons.AutoIconViewModel;
import toolbaricons.ToolbarIconsKt;

/** The toolbar's auto icon on a newer Java screen: shown while orders are auto-assigned; a tap opens the auto-assign screen. */
public final class AutoIconBinder {

    private AutoIconBinder() {
    }

    public static void bind(Fragment fragment, AutoIconViewModel viewModel, Toolbar toolbar, Navigator navigator) {
        ToolbarIconsKt.setupAutoIcon(fragment, viewModel, toolbar, () -> {
            navigator.openAuto(fragment.requireActivity());
            return kotlin.Unit.INSTANCE;
        });
    }
}
