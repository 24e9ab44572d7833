/*
 * Every helper does nothing when handed a null view, so a caller can pass a view that may not
 * exist in the current layout; setVisible maps false to GONE, so the hidden view also gives up its
 * layout space.
 */
package util;

import android.view.View;
import android.widget.TextView;

/** Null-safe view helpers of the newer Java screens. */
public final class LoginAction {

    private LoginAction() {
    }

    public static void setEnabled(View view, boolean enabled) {
        if (view != null)
            view.setEnabled(enabled);
    }

    public static void setVisible(View view, boolean visible) {
        if (view != null)
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setText(TextView view, CharSequence text) {
        if (view != null)
            view.setText(text);
    }

    public static void clearAnimation(View view) {
        if (view != null)
            view.clearAnimation();
    }
}
