package themes;

import android.content.Context;
import android.util.TypedValue;
import androidx.core.content.ContextCompat;
import com.priravik.driver.R;

/** A colour of the theme. */
public final class ThemeColors {
	private ThemeColors() {
	}

	/** The colour the context's theme gives attr; the map's background colour when the theme sets none. */
	public static int resolve(Context context, int attr) {
		final TypedValue value = new TypedValue();
		if (context.getTheme().resolveAttribute(attr, value, true)) {
			if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT)
				return value.data;
			if (value.resourceId != 0)
				return ContextCompat.getColor(context, value.resourceId);
		}
		return ContextCompat.getColor(context, R.color.map_background);
	}
}
