package graphics;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

/** Tints a drawable with the colour of a theme attribute. */
public final class Tinting {

    private Tinting() {
    }

    public static Drawable tint(Drawable drawable, Context context, int attr) {
        if (drawable == null)
            return null;
        return drawables.TintedKt.tintDrawable(drawable, ColorStateList.valueOf(GraphicsKt.resolveColor(context, attr)));
    }
}
