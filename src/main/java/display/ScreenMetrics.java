/*
 * Reads the display's pixel width and height from a context's resources through the shared Factory
 * and keeps them in an immutable Size. A null context still yields a ScreenMetrics, but its
 * getSize returns null.
 */
package display;

import android.content.Context;
import android.util.DisplayMetrics;

/** The screen's size in pixels. */
public final class ScreenMetrics {
	public static final Factory FACTORY = new Factory();

	private final Size size;

	private ScreenMetrics(Size size) {
		this.size = size;
	}

	/** the size, or null when the context is not known */
	public Size getSize() {
		return size;
	}

	public static final class Factory {
		public ScreenMetrics from(Context context) {
			// Without a context there is no display to read, so callers get a ScreenMetrics object
			// and must check getSize for null.
			if (context == null)
				return new ScreenMetrics(null);
			final DisplayMetrics m = context.getResources().getDisplayMetrics();
			return new ScreenMetrics(new Size(m.widthPixels, m.heightPixels));
		}
	}

	public static final class Size {
		private final int width, height;

		public Size(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}
}
