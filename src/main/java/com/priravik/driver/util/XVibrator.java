/*
 * Vibrates for a configurable duration without blocking the caller: vibrate() starts a thread that
 * runs the vibration on a second thread and interrupts it after at most one second.
 */
package com.priravik.driver.util;

import android.content.Context;
import android.os.Vibrator;

public class XVibrator {
	private long duration;

	private final Vibrator vibrator;

	/**
	 * Reads duration only when it runs, so setDuration affects later vibrations. Failures are
	 * ignored.
	 */
	private final Runnable vibratorRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				vibrator.vibrate(duration);
			}
			catch (Throwable t) {}
		}
	};

	private final Runnable starterRunnable = new Runnable() {

		@Override
		public void run() {
			final Thread thread = new Thread(vibratorRunnable);
			thread.start();
			try {
				thread.join(1000);
			}
			catch (Throwable t) {}
			thread.interrupt();
		}
	};

	public XVibrator(final Context context, long duration) {
		// A failed lookup leaves vibrator null, which makes vibrate() do nothing.
		Vibrator vibrator = null;
		try {
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		}
		catch (Throwable t) {
			// do not throw
		}
		this.vibrator = vibrator;
		this.duration = duration;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void vibrate() {
		if (vibrator != null) {
			new Thread(starterRunnable).start();
		}
	}

}
