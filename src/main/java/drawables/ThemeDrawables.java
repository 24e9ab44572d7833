package drawables;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/** Drawables the theme names by attribute. */
public final class ThemeDrawables {

    private ThemeDrawables() {
    }

    /** The theme's drawable of the attribute (e.g. android.R.attr.selectableItemBackground); transparent without one. */
    public static Drawable resolve(Context context, int attr) {
        final TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            final Drawable drawable = a.getDrawable(0);
            return drawable != null ? drawable : new ColorDrawable(0);
        } finally {
            a.recycle();
        }
    }
}
