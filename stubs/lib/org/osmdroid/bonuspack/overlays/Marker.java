// Stands in for osmbonuspack 5.x org.osmdroid.bonuspack.overlays.Marker (not served by any Maven
// registry): an icon at a geo position, drawn centred and turned by its rotation, that opens its
// InfoWindow when tapped. Only the members the app calls, over osmdroid 4.3's Overlay API.
package org.osmdroid.bonuspack.overlays;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class Marker extends Overlay {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker, MapView mapView);
	}

	protected Drawable mIcon;
	protected GeoPoint mPosition = new GeoPoint(0.0, 0.0);
	protected float mBearing;
	protected String mTitle, mSubDescription;
	protected InfoWindow mInfoWindow;
	protected OnMarkerClickListener mOnMarkerClickListener;
	private final Point mPositionPixels = new Point();

	public Marker(MapView mapView) {
		this(mapView, new DefaultResourceProxyImpl(mapView.getContext()));
	}

	public Marker(MapView mapView, ResourceProxy resourceProxy) {
		super(resourceProxy);
	}

	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	public void setPosition(GeoPoint position) {
		mPosition = position.clone();
	}

	public GeoPoint getPosition() {
		return mPosition;
	}

	public void setRotation(float rotation) {
		mBearing = rotation;
	}

	public float getRotation() {
		return mBearing;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setSubDescription(String subDescription) {
		mSubDescription = subDescription;
	}

	public String getSubDescription() {
		return mSubDescription;
	}

	/** A null window makes a tap open nothing. */
	public void setInfoWindow(InfoWindow infoWindow) {
		mInfoWindow = infoWindow;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	/** Opens the window just above the icon's top edge. */
	public void showInfoWindow() {
		if (mInfoWindow == null) return;
		int height = mIcon == null ? 0 : mIcon.getIntrinsicHeight();
		mInfoWindow.open(this, mPosition, 0, -height / 2);
	}

	public void closeInfoWindow() {
		if (mInfoWindow != null) mInfoWindow.close();
	}

	public boolean isInfoWindowOpen() {
		return mInfoWindow != null && mInfoWindow.isOpen();
	}

	public void remove(MapView mapView) {
		closeInfoWindow();
		mapView.getOverlays().remove(this);
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || mIcon == null) return;
		mapView.getProjection().toPixels(mPosition, mPositionPixels);
		int width = mIcon.getIntrinsicWidth(), height = mIcon.getIntrinsicHeight();
		Rect rect = new Rect(0, 0, width, height);
		rect.offset(-width / 2, -height / 2);
		mIcon.setBounds(rect);
		drawAt(canvas, mIcon, mPositionPixels.x, mPositionPixels.y, false, mapView.getMapOrientation() - mBearing);
	}

	protected boolean hitTest(MotionEvent event, MapView mapView) {
		if (mIcon == null) return false;
		Projection pj = mapView.getProjection();
		pj.toPixels(mPosition, mPositionPixels);
		Rect screenRect = pj.getIntrinsicScreenRect();
		int x = -mPositionPixels.x + screenRect.left + (int) event.getX();
		int y = -mPositionPixels.y + screenRect.top + (int) event.getY();
		return mIcon.getBounds().contains(x, y);
	}

	/** Without a listener a tap opens the info window. Either way the tap is consumed. */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
		if (!hitTest(event, mapView)) return false;
		if (mOnMarkerClickListener != null) return mOnMarkerClickListener.onMarkerClick(this, mapView);
		showInfoWindow();
		return true;
	}
}
