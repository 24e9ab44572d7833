package util;

import android.view.View;
import android.view.ViewGroup;

public final class ViewUtils {

	private ViewUtils() {
	}

	/** Enables or disables the view and all views inside it. */
	public static void setEnabled(boolean enabled, View view) {
		view.setEnabled(enabled);
		if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				setEnabled(enabled, group.getChildAt(i));
		}
	}

	/** Styles the view's texts with the app's typefaces and, where fontScale is set, its font scale (DriverApplication.setTypeface). */
	public static void setVisible(boolean fontScale, View view) {
		com.priravik.driver.app.DriverApplication.setTypeface(fontScale, view);
	}
}
