package attrs;

/** Theme attributes the newer Java screens resolve (graphics.Tinting). */
public final class Attrs {

    private Attrs() {
    }

    /** the colour of an icon on the screen's surface */
    public static final int icon_color = com.google.android.material.R.attr.colorOnSurface;
}
