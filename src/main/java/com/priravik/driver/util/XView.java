package com.priravik.driver.util;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View helpers shared by the screens.
 */
public final class XView {

	private XView() {
	}

	public static void setBackground(View view, Drawable background) {
		view.setBackground(background);
	}

	/**
	 * Makes the view fully opaque again after a fade.
	 */
	public static void resetAlpha(View view) {
		view.setAlpha(1f);
	}

	public static void stopAnimation(View view) {
		view.clearAnimation();
	}

}
