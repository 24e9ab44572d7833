package com.priravik.driver.util.maps;

import android.graphics.Canvas;

import org.osmdroid.ResourceProxy;
import org.osmdroid.views.MapView;

public class PathOverlay extends org.osmdroid.views.overlay.PathOverlay {

    private final float strokeWidth;

    private final int strokeZoomLevel;

    public PathOverlay(final int pColor, final float pWidth, final int strokeZoomLevel, final ResourceProxy pResourceProxy) {
        super(pColor, pWidth, pResourceProxy);
        this.strokeWidth = pWidth;
        this.strokeZoomLevel = strokeZoomLevel;
    }

    @Override
    protected void draw(final Canvas c, final MapView osmv, final boolean shadow) {
        final int zoomLevel = osmv.getZoomLevel();
        // The width is set on every draw. With width 4 and threshold 15, zoom 16 draws at 8 and
        // zoom 15 draws at 4.
        mPaint.setStrokeWidth(zoomLevel > strokeZoomLevel ? strokeWidth * 2 : strokeWidth);

        super.draw(c, osmv, shadow);
    }
}
