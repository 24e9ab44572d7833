/* Stand-in for the Carto Mobile SDK's map view (com.carto, native code and OpenGL that can't run on
 * the JVM). No renderer: it keeps the camera (focus position in the base projection, zoom, rotation),
 * the options and the layers that the code puts on it, pans the camera when it is dragged, and calls
 * its MapEventListener back as the SDK does: moved while the camera changes, then stable and idle;
 * clicked on a tap. */
package com.carto.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.carto.components.Options;
import com.carto.core.MapPos;
import com.carto.layers.Layers;
import javax.microedition.khronos.opengles.GL10;

public class MapView extends View {
	private static final double WORLD = 2 * Math.PI * 6378137;

	private final Options options = new Options();
	private final Layers layers = new Layers();
	private MapEventListener listener;
	private MapPos focusPos = new MapPos(0, 0);
	private float zoom = 0, rotation = 0;
	private float lastX, lastY;
	private boolean dragged;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Options getOptions() {
		return options;
	}

	public Layers getLayers() {
		return layers;
	}

	public void setMapEventListener(MapEventListener mapEventListener) {
		listener = mapEventListener;
	}

	public MapEventListener getMapEventListener() {
		return listener;
	}

	public MapPos getFocusPos() {
		return focusPos;
	}

	public void setFocusPos(MapPos pos, float durationSeconds) {
		focusPos = pos;
		moved(true);
	}

	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom, float durationSeconds) {
		this.zoom = Math.max(0, Math.min(24, zoom));
		moved(true);
	}

	public float getMapRotation() {
		return rotation;
	}

	public void setMapRotation(float rotation, float durationSeconds) {
		this.rotation = rotation;
		moved(true);
	}

	/** The frame the SDK would draw: nothing is drawn here. */
	public void onDrawFrame(GL10 gl) {
	}

	private void moved(boolean settled) {
		if (listener == null)
			return;
		listener.onMapMoved();
		if (settled) {
			listener.onMapStable();
			listener.onMapIdle();
		}
	}

	/** Metres of the base projection under one pixel at the current zoom. */
	private double metresPerPixel() {
		return WORLD / (256 * getResources().getDisplayMetrics().density * Math.pow(2, zoom));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				dragged = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				final double dx = event.getX() - lastX, dy = event.getY() - lastY;
				if (dx == 0 && dy == 0)
					return true;
				lastX = event.getX();
				lastY = event.getY();
				dragged = true;
				focusPos = new MapPos(focusPos.getX() - dx * metresPerPixel(), focusPos.getY() + dy * metresPerPixel());
				moved(false);
				return true;
			case MotionEvent.ACTION_UP:
				if (dragged) {
					if (listener != null) {
						listener.onMapStable();
						listener.onMapIdle();
					}
				} else if (listener != null) {
					final double mpp = metresPerPixel();
					listener.onMapClicked(new MapClickInfo(new MapPos(focusPos.getX() + (event.getX() - getWidth() / 2.0) * mpp,
							focusPos.getY() - (event.getY() - getHeight() / 2.0) * mpp)));
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}
}
