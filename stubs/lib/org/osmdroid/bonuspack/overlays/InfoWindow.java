// Stands in for osmbonuspack 5.x org.osmdroid.bonuspack.overlays.InfoWindow (not served by any
// Maven registry): a bubble view laid out on the MapView at a geo position. Only the members the
// app calls, over osmdroid 4.3.
package org.osmdroid.bonuspack.overlays;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public abstract class InfoWindow {

	protected View mView;
	protected boolean mIsVisible;
	protected MapView mMapView;

	public InfoWindow(int layoutResId, MapView mapView) {
		mMapView = mapView;
		mView = LayoutInflater.from(mapView.getContext()).inflate(layoutResId, (ViewGroup) mapView.getParent(), false);
		mView.setTag(this);
	}

	public View getView() {
		return mView;
	}

	/** Shows the bubble above position, moved by the offsets in pixels. */
	public void open(Object item, GeoPoint position, int offsetX, int offsetY) {
		close();
		onOpen(item);
		mMapView.addView(mView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, position, MapView.LayoutParams.BOTTOM_CENTER, offsetX, offsetY));
		mIsVisible = true;
	}

	/** onClose runs after the bubble is marked closed. */
	public void close() {
		if (mIsVisible) {
			mIsVisible = false;
			((ViewGroup) mView.getParent()).removeView(mView);
			onClose();
		}
	}

	public boolean isOpen() {
		return mIsVisible;
	}

	public abstract void onOpen(Object item);

	public abstract void onClose();
}
