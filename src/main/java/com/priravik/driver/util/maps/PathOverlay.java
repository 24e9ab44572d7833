package com.priravik.driver.util.maps;

import android.graphics.Canvas;
import android.location.Location;

import java.util.ArrayList;

import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class PathOverlay extends org.osmdroid.views.overlay.PathOverlay {

    private final float strokeWidth;

    private final int strokeZoomLevel;

    // The whole path as added; the overlay draws it from index cutFrom on.
    private final ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();

    private int cutFrom;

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

    @Override
    public void clearPath() {
        super.clearPath();
        // The super constructor calls this before the list is made.
        if (points != null) points.clear();
        cutFrom = 0;
    }

    @Override
    public void addPoint(final int aLatitudeE6, final int aLongitudeE6) {
        points.add(new GeoPoint(aLatitudeE6, aLongitudeE6));
        super.addPoint(aLatitudeE6, aLongitudeE6);
    }

    /**
     * Drops the part of the path before the point nearest to the location; a null location shows
     * the whole path again. True when the drawn path changed.
     */
    public boolean cut(final Location location) {
        int from = 0;
        if (location != null && !points.isEmpty()) {
            final GeoPoint here = new GeoPoint(location);
            int best = Integer.MAX_VALUE;
            for (int i = 0, n = points.size(); i < n; i++) {
                final int d = points.get(i).distanceTo(here);
                if (d < best) {
                    best = d;
                    from = i;
                }
            }
        }
        if (from == cutFrom) {
            return false;
        }
        cutFrom = from;
        super.clearPath();
        for (int i = from, n = points.size(); i < n; i++) {
            final GeoPoint p = points.get(i);
            super.addPoint(p.getLatitudeE6(), p.getLongitudeE6());
        }
        return true;
    }
}
