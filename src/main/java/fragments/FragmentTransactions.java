package fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

/** Puts a fragment in an activity's container, in the call form of the decompiled Java screens (flags and marker ignored). */
public final class FragmentTransactions {

    private FragmentTransactions() {
    }

    public static void replace(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack,
                               String tag, int defaultsMask, Object marker) {
        final FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag);
        if (addToBackStack)
            transaction.addToBackStack(tag);
        transaction.commit();
    }
}
