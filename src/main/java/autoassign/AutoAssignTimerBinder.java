package autoassign;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import navigation.Navigator;

/** The auto-assignment timer panel of a newer Java screen (AutoAssignKt.setupAutoAssignTimer); a tap opens the auto-assignment. */
public final class AutoAssignTimerBinder {

    private AutoAssignTimerBinder() {
    }

    public static void bind(Fragment fragment, View root, LifecycleOwner owner, AutoAssignTimerViewModel viewModel, Navigator navigator) {
        AutoAssignKt.setupAutoAssignTimer(fragment, root, owner, viewModel, () -> {
            navigator.openAuto(fragment.requireActivity());
            return kotlin.Unit.INSTANCE;
        });
    }
}
