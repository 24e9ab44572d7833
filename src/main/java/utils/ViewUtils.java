package utils;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

/** The activity a view is shown in (ui.ViewUtils.findActivity), for the newer Java screens. */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** null: the view is in no activity */
    public static FragmentActivity getActivity(View view) {
        return ui.ViewUtils.INSTANCE.findActivity(view);
    }

    /** The app's typefaces on the view (ui.ViewUtils.prepare), with the font scale when fontScale. */
    public static void applyState(boolean fontScale, View view) {
        ui.ViewUtils.prepare(fontScale, view);
    }
}
