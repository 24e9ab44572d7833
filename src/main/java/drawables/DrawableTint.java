package drawables;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

/** A tinted copy of a drawable. */
public final class DrawableTint {

    private DrawableTint() {
    }

    /** The drawable, made apart from others of its resource, in the tint; null for no drawable. */
    public static Drawable tint(Drawable drawable, ColorStateList tint) {
        return TintedKt.tintDrawable(drawable, tint);
    }
}
