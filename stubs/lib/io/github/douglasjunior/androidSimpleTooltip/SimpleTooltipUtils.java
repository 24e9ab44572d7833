// Stand-in for the SimpleTooltip library's helper (see SimpleTooltip.java): the member the app calls.
package io.github.douglasjunior.androidSimpleTooltip;

import android.widget.TextView;

public final class SimpleTooltipUtils {

    private SimpleTooltipUtils() {
    }

    public static void setTextAppearance(TextView view, int style) {
        view.setTextAppearance(style);
    }
}
