package graphics;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

/** Tints a drawable with the colour of a theme attribute. */
public final class Tinting {

    private Tinting() {
    }

    public static Drawable tint(Drawable drawable, Context context, int attr) {
        if (drawable == null)
            return null;
        final Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, GraphicsKt.resolveColor(context, attr));
        return wrapped;
    }
}
