package drawables;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

/** Tints drawables that may be absent. */
public final class DrawableTints {

    private DrawableTints() {
    }

    /** Sets the tint of the drawable; nothing when there is no drawable. */
    public static void apply(Drawable drawable, ColorStateList tint) {
        if (drawable != null) {
            drawable.setTintList(tint);
        }
    }
}
