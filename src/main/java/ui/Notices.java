package ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/** A short notice to the driver from a newer screen (a toast); none once the screen is gone. */
public final class Notices {

    private Notices() {
    }

    public static void show(Fragment fragment, String text) {
        final Context context = fragment.getContext();
        if (context != null && !TextUtils.isEmpty(text))
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
