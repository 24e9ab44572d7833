/*
 * Shows the device position on the map as one marker whose icon and rotation follow the fix state.
 * The caller passes three icons, then calls update with each new location and state. It may call
 * invalidate to turn the marker by a compass reading. When no bearing applies, update leaves the
 * rotation as it was, so invalidate always works on the current rotation.
 */
package com.priravik.driver.util.maps;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;

import org.osmdroid.ResourceProxy;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class LocationMarker extends Marker {
    /**
     * State codes passed to update; any other value falls through to the default icon.
     */
    public static int STATE_MY_LOCATION_VALID = 0;
    public static int STATE_MY_LOCATION_INVALID = 1;

    private MapView mMapView;

    private Resources resources;
    private Drawable locationIconDefault, locationIcon2, locationIcon3;

    public LocationMarker(Resources r,
                          ResourceProxy pResourceProxy,
                          int markerIconResourceId,
                          int markerIconResourceId2,
                          int markerIconResourceId3,
                          MapView mapView) {
        this(mapView, pResourceProxy);
        this.mMapView = mapView;

        resources = r;
        locationIconDefault = resources.getDrawable(markerIconResourceId);
        locationIcon2 = resources.getDrawable(markerIconResourceId2);
        locationIcon3 = resources.getDrawable(markerIconResourceId3);
    }

    private LocationMarker(final MapView mapView, final ResourceProxy pResourceProxy) {
        super(mapView, pResourceProxy);
    }

    public boolean update(Location location, int state, boolean mapTracking) {
        if (location == null) {
            return false;
        }
        Drawable icon = locationIconDefault;
        float currRotation = 0;
        boolean withBearing = false;

        // An invalid fix uses the second icon only if one was loaded; otherwise it keeps the
        // default.
        if (state == STATE_MY_LOCATION_INVALID && locationIcon2 != null) {
            icon = locationIcon2;
        }

        if (state == STATE_MY_LOCATION_VALID) {
            icon = locationIconDefault;
            if (location.hasBearing()) {
                icon = locationIcon3;
                withBearing = true;
                currRotation = location.getBearing();
            }
        }
        super.setIcon(icon);
        super.setInfoWindow(null);
        super.setPosition(new GeoPoint(location.getLatitude(), location.getLongitude()));

        if (withBearing) {
            // While the map tracks the position, the marker points straight up. Otherwise the
            // bearing is offset by the map's rotation, e.g. bearing 90 on a map turned 30 gives
            // 120.
            super.setRotation(mapTracking ? 0 : (currRotation + mMapView.getMapOrientation()));
        }
        return true;
    }

    public void invalidate(float mOrientationToMagneticNorth) {
        // Subtracts from the current rotation, so repeated calls add up: 120 with an input of 10
        // gives 110, then 100.
        super.setRotation(getRotation() - mOrientationToMagneticNorth);
    }
}
