// Stands in for osmbonuspack 5.x org.osmdroid.bonuspack.overlays.FolderOverlay (not served by any
// Maven registry): an overlay that holds other overlays, draws them and hands them the taps.
// Only the members the app calls, over osmdroid 4.3's OverlayManager.
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayManager;

public class FolderOverlay extends Overlay {

	protected OverlayManager mOverlayManager;

	public FolderOverlay(Context ctx) {
		super(ctx);
		mOverlayManager = new OverlayManager(null);
	}

	public Overlay getItem(int index) {
		return mOverlayManager.get(index);
	}

	public boolean add(Overlay item) {
		return mOverlayManager.add(item);
	}

	/** A removed marker's open bubble is closed with it. */
	public boolean remove(Overlay item) {
		if (item instanceof Marker) ((Marker) item).closeInfoWindow();
		return mOverlayManager.remove(item);
	}

	public void closeAllInfoWindows() {
		for (Overlay overlay : mOverlayManager) {
			if (overlay instanceof FolderOverlay) ((FolderOverlay) overlay).closeAllInfoWindows();
			else if (overlay instanceof Marker) ((Marker) overlay).closeInfoWindow();
		}
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (!shadow) mOverlayManager.onDraw(canvas, mapView);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
		return isEnabled() && mOverlayManager.onSingleTapConfirmed(e, mapView);
	}
}
