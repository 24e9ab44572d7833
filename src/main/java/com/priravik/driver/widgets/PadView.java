/*
 * An empty view that passes the system window insets it receives to an optional listener.
 */
package com.priravik.driver.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class PadView extends View {
	/**
	 * Null until set, and until then insets are simply ignored.
	 */
	private MyOnApplyWindowInsetsListener myOnApplyWindowInsetsListener;
	public PadView(Context context) {
		super(context);
	}

	public PadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PadView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	@SuppressWarnings("UnusedDeclaration")
	protected boolean fitSystemWindows(Rect insets) {
		if (myOnApplyWindowInsetsListener != null) {
			myOnApplyWindowInsetsListener.myOnApplyWindowInsets(insets);
		}
		// Returning false leaves the insets unconsumed, so the platform keeps sending them to
		// other views.
		return false;
	}

	public void setMyOnApplyWindowInsetsListener(MyOnApplyWindowInsetsListener listener) {
		myOnApplyWindowInsetsListener = listener;
	}

	public interface MyOnApplyWindowInsetsListener {
		void myOnApplyWindowInsets(Rect insets);
	}
}
