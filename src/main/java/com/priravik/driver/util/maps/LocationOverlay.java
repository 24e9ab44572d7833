/*
 * Keeps a single "my location" item in an itemized overlay and picks its icon from the last
 * reported fix state. update sets two private flags from the state, then moves, replaces or
 * removes the one item. getDefaultMarker reads those flags each time the overlay asks for an icon.
 * Taps and long presses on the item are left unhandled.
 */
package com.priravik.driver.util.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class LocationOverlay extends ItemizedIconOverlay<OverlayItem> {

    private final Drawable drawable2;

    private final Drawable drawableWhenDriving;

    private boolean isState2 = false;

    private boolean isState3 = false;

    private final OverlayItem.HotspotPlace place;

    public static int STATE_MY_LOCATION_VALID = 0;
    public static int STATE_MY_LOCATION_INVALID = 1;
    public static int STATE_MY_LOCATION_VALID_WITH_BEARING = 2;

    public LocationOverlay(final ResourceProxy pResourceProxy, final Drawable defaultMarker,
                           final Drawable markerWhenInvalid, final Drawable markerWhenDriving, final OverlayItem.HotspotPlace place) {
        // The item list starts with room for one, and the gesture listener returns false for both
        // gestures.
        super(new ArrayList<OverlayItem>(1), defaultMarker, new Listener(), pResourceProxy);
        drawable2 = markerWhenInvalid;
        drawableWhenDriving = markerWhenDriving;
        this.place = place;
    }

    @Override
    protected  Drawable getDefaultMarker(final int state) {
        // The invalid-state icon wins over the driving icon. With neither flag set, or the
        // matching drawable null, the default marker given to the constructor is used.
        if (isState2 && drawable2 != null) {
            return drawable2;
        } else if (isState3 && drawableWhenDriving != null) {
            return drawableWhenDriving;
        }

        return super.getDefaultMarker(state);
    }

    private static class LocationOverlayItem extends OverlayItem {

        public LocationOverlayItem(GeoPoint point, HotspotPlace place) {
            super("My location", "Here", point);
            // Applies the hotspot passed to the overlay, so every location item is anchored the
            // same way.
            setMarkerHotspot(place);
        }
    }

    private static class Listener implements
            ItemizedIconOverlay.OnItemGestureListener<OverlayItem> {

        @Override public boolean onItemLongPress(final int pIndex, final OverlayItem pItem) {
            return false;
        }

        @Override public boolean onItemSingleTapUp(final int pIndex, final OverlayItem pItem) {
            return false;
        }
    }

    private final GeoPoint reuse = new GeoPoint(0, 0);

    public boolean update(GeoPoint currentLocation, int state) {
        if (currentLocation == null) {
            // With no location the item is dropped; the result is true only if there was one to
            // drop.
            boolean ret = size() > 0;
            removeAllItems();
            return ret;
        }
        // Both flag changes need drawable2, even the bearing one. The valid state clears both
        // flags; any other state leaves them as they were.
        if (drawable2 != null && state == STATE_MY_LOCATION_INVALID) {
            isState2 = true;
            isState3 = false;
        }

        if (drawable2 != null && state == STATE_MY_LOCATION_VALID_WITH_BEARING) {
            isState3 = true;
            isState2 = false;
        }

        if (state == STATE_MY_LOCATION_VALID) {
            isState2 = false;
            isState3 = false;
        }

        // Each call ends with at most one item. More than one item is cleared and a new one added.
        // A single item with a point is moved in place. An item or point that is null is removed
        // and replaced.
        boolean isAdd = true;
        boolean isChange = true;
        int size = size();
        if (size > 0) {
            if (size > 1) {
                removeAllItems(false);
            } else {
                final OverlayItem item = getItem(0);
                if (item != null) {
                    final GeoPoint itemPoint = (GeoPoint) item.getPoint();
                    if (itemPoint != null) {
                        // reuse the existing item and just move its point
                        isAdd = false;
                        // Whether the point moved becomes this method's return value.
                        isChange = !itemPoint.equals(currentLocation);
                        itemPoint.setCoordsE6(currentLocation.getLatitudeE6(), currentLocation.getLongitudeE6());
                    } else {
                        removeItem(0);
                    }
                } else {
                    removeItem(0);
                }
            }
        }
        if (isAdd) {
            addItem(new LocationOverlayItem(currentLocation, place));
        }
        // A newly added item always counts as a change: the first call on an empty overlay returns
        // true, and a repeat with the same point returns false.
        return isChange;
    }

}
