/*
 * Marks a position on the map with a fixed icon and no bubble; update moves it to each new point.
 */
package com.priravik.driver.util.maps;

import android.graphics.drawable.Drawable;

import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class PanicMarker extends Marker {

    private MapView mMapView;

    private Drawable mIcon;

    public PanicMarker(Drawable mIcon, MapView mapView) {
        this(mapView);
        this.mIcon = mIcon;
        this.mMapView = mapView;
    }

    private PanicMarker(final MapView mapView) {
        super(mapView);
    }

    public boolean update(GeoPoint currentLocation) {
        // A null point leaves the marker unchanged and returns false; otherwise icon and position
        // are set and true is returned.
        if (currentLocation == null) {
            return false;
        }
        super.setInfoWindow(null);
        super.setIcon(mIcon);
        super.setPosition(currentLocation);
        return true;
    }
}
