package com.priravik.driver.util.maps;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger rotate gesture: reports how far the line between the first two fingers turned since
 * the last event the listener accepted.
 */
public class RotateGestureDetector {

	public static class SimpleOnRotateGestureListener {
		/**
		 * Returning true takes the delta; false lets it add up until the next event.
		 */
		public boolean onRotate(RotateGestureDetector detector) {
			return false;
		}
	}

	private final SimpleOnRotateGestureListener listener;

	private boolean inProgress;

	private double prevAngle, currAngle;

	public RotateGestureDetector(Context context, SimpleOnRotateGestureListener listener) {
		this.listener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_DOWN:
				if (event.getPointerCount() == 2) {
					prevAngle = currAngle = angle(event);
					inProgress = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (inProgress && event.getPointerCount() >= 2) {
					currAngle = angle(event);
					if (listener.onRotate(this)) {
						prevAngle = currAngle;
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				inProgress = false;
				break;
		}
		return true;
	}

	private static double angle(MotionEvent event) {
		return Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0));
	}

	/**
	 * Positive when the fingers turn counter-clockwise on the screen. Kept within -180..180.
	 */
	public float getRotationDegreesDelta() {
		double degrees = Math.toDegrees(prevAngle - currAngle);
		if (degrees > 180) degrees -= 360;
		else if (degrees < -180) degrees += 360;
		return (float) degrees;
	}
}
