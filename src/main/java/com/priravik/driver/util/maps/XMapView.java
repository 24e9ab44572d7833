/*
 * Watches every touch event on its way into the map for a two-finger double tap and calls the
 * listener set by setOnTwoFingerDoubleTapListener, then passes each event on to the map unchanged.
 */
package com.priravik.driver.util.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.views.MapView;
import org.osmdroid.views.util.OnTwoFingerDoubleTapListener;

/**
 * The osmdroid map with the two-finger double tap that the info tab listens for: two short
 * two-finger taps within 500 ms.
 */
public class XMapView extends MapView {

	/**
	 * A tap is at most TAP_MS from the second finger landing to a finger lifting, and the two
	 * taps' lifts are at most DOUBLE_TAP_MS apart.
	 */
	private static final long TAP_MS = 250, DOUBLE_TAP_MS = 500;

	private OnTwoFingerDoubleTapListener mTwoFingerDoubleTapListener;
	private long mTwoFingerDownTime, mLastTwoFingerTapTime;

	public XMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XMapView(Context context, int tileSizePixels, ResourceProxy resourceProxy, MapTileProviderBase provider) {
		super(context, tileSizePixels, resourceProxy, provider);
	}

	public void setOnTwoFingerDoubleTapListener(OnTwoFingerDoubleTapListener listener) {
		mTwoFingerDoubleTapListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final long time = event.getEventTime();
		final int action = event.getActionMasked();
		// A pointer count of 2 on POINTER_DOWN is the second finger landing; on POINTER_UP the
		// count still includes the lifting finger, so 2 means one of two fingers left.
		if (action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2) {
			mTwoFingerDownTime = time;
		} else if (action == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() == 2 && time - mTwoFingerDownTime <= TAP_MS) {
			// E.g. lifts at 1200 and 1600 ms are 400 ms apart, so the second fires the listener; a
			// longer gap makes this lift the first tap of a new pair.
			if (time - mLastTwoFingerTapTime <= DOUBLE_TAP_MS) {
				// Cleared so that a third quick tap starts a new pair instead of firing again.
				mLastTwoFingerTapTime = 0;
				if (mTwoFingerDoubleTapListener != null)
					mTwoFingerDoubleTapListener.onTwoFingerDoubleTap();
			} else {
				mLastTwoFingerTapTime = time;
			}
		}
		return super.dispatchTouchEvent(event);
	}
}
