package keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/** Tells whether the soft keyboard shows, from the height the activity's window leaves its content, between start and stop. */
public class KeyboardVisibilityWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View root;
    /** told when the keyboard shows (true) or hides (false) */
    public interface Listener {
        void onVisibilityChanged(boolean shown);
    }

    private Listener listener;
    private Boolean shown;

    public KeyboardVisibilityWatcher(Activity activity) {
        root = activity.getWindow().getDecorView();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void stop() {
        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        shown = null;
    }

    @Override
    public void onGlobalLayout() {
        final Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        final int height = root.getRootView().getHeight();
        final boolean now = height > 0 && height - visible.bottom > height * 0.15;
        if (shown == null || shown != now) {
            shown = now;
            if (listener != null)
                listener.onVisibilityChanged(now);
        }
    }
}
