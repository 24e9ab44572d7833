package palette;

import com.priravik.driver.R;

/** The colours of the newer widgets (ColoredTextView's filled and unfilled parts), from the app's resources. */
public final class Colors {
    public static final int left_fill = R.color.left_fill;
    public static final int left_text = R.color.left_text;
    public static final int right_fill = R.color.right_fill;
    public static final int right_text = R.color.right_text;

    private Colors() {
    }
}
