package com.quararo.preferences.fontscale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.slider.Slider;
import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;
import com.priravik.driver.app.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The font size, as Android starts the screen: the size chosen is kept and the screens are made with it. */
@RunWith(RobolectricTestRunner.class)
public class FontScaleActivityTest extends ServerTestBase {

	private static FontScaleActivity open() {
		return Robolectric.buildActivity(FontScaleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FontScaleActivity.class)).setup().visible().get();
	}

	@Test
	public void theSizeChosenIsKeptAndApplied() throws Exception {
		prefs().edit().putFloat("font_scale_3", 1f).commit();
		final FontScaleActivity screen = open();
		final TextView label = screen.findViewById(R.id.font_scale_label);
		assertEquals("100%", label.getText().toString());
		final Slider slider = screen.findViewById(R.id.slider);
		assertEquals(1f, slider.getValue(), 0f);

		// the driver drags the slider to its end
		waitFor(() -> slider.getWidth() > 0);
		final long now = SystemClock.uptimeMillis();
		final float y = slider.getHeight() / 2f;
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, slider.getWidth() - 1f, y, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, slider.getWidth() - 1f, y, 0));
		// kept once saved (the progress is gone)
		waitFor(() -> screen.findViewById(R.id.progress).getVisibility() == View.GONE);
		assertEquals(1.6f, prefs().getFloat("font_scale_3", 0f), 0f);
		assertEquals(1.6f, Preferences.fontScale3, 0f);
		waitFor(() -> "160%".contentEquals(label.getText()));
		final TextView preview = (TextView) ((ViewGroup) screen.findViewById(R.id.preview_container)).getChildAt(0);
		assertEquals(18 * screen.getResources().getDisplayMetrics().density * 1.6f, preview.getTextSize(), 0.01f);
		// a screen made now is made with it
		assertEquals(1.6f, open().getResources().getConfiguration().fontScale, 0.001f);

		// reset: the normal size, and the screen closes
		screen.findViewById(R.id.reset_button).performClick();
		waitFor(screen::isFinishing);
		assertEquals(1f, prefs().getFloat("font_scale_3", 0f), 0f);
		assertEquals(1f, Preferences.fontScale3, 0f);
		assertTrue(screen.isFinishing());
	}
}
