/*
 * A single no-argument callback that implementations receive for a two-finger double tap.
 */
package org.osmdroid.views.util;

public interface OnTwoFingerDoubleTapListener {
	public void onTwoFingerDoubleTap();
}
