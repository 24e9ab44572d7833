package chat;

import android.view.View;
import android.view.animation.ScaleAnimation;

/** The unread badge's pop when new messages arrive below the visible ones. */
public class BadgeAnimation extends ScaleAnimation {

    public BadgeAnimation(View view) {
        super(0.6f, 1f, 0.6f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        setDuration(250);
    }
}
