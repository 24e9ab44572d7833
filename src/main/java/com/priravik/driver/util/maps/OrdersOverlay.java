/*
 * Keeps a folder of order markers in step with a list of orders, matching them by index. update
 * refreshes the markers it can reuse, trims or extends the folder to the list's length and redraws
 * the map. Each new marker gets a click listener that keeps only one bubble open. It also gets a
 * bubble listener that hands the order key to the tab's click helper.
 */
package com.priravik.driver.util.maps;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.ui.Tabs.TabInfo;

import java.util.List;

import org.osmdroid.bonuspack.overlays.FolderOverlay;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.views.MapView;

public class OrdersOverlay extends FolderOverlay {
    private MapView mMapView;
    private Resources resources;
    private TabInfo.ViewOrderClick helperClick;

    public OrdersOverlay(Context ctx) {
        super(ctx);
    }

    public OrdersOverlay(Context context, MapView mapView, Resources r, TabInfo.ViewOrderClick helper) {
        this(context);

        mMapView = mapView;
        resources = r;
        helperClick = helper;
    }

    public void update(List<KeyValueResponse> mOrders) {
        int sizeMyOverlay = mOverlayManager.size();
        int sizeMyNewItems = mOrders.size();
        int min = Math.min(sizeMyOverlay, sizeMyNewItems);
        // Markers in shared positions just take the new order; the cast holds as long as markers
        // reach this folder only through update.
        for (int i = 0; i < min; i++) {
            OrderMarker item = (OrderMarker) getItem(i);
            if (item != null) {
                item.setOrder(mOrders.get(i));
            }
        }

        if (sizeMyOverlay > sizeMyNewItems) {
            // Removal runs from the end so lower indices stay valid: 5 markers and 3 orders update
            // 0 to 2, then remove 4 and 3.
            for (int i = sizeMyOverlay - 1; i >= min; i--) {
                remove(getItem(i));
            }
        } else if (sizeMyNewItems > sizeMyOverlay) {
            for (int i = min; i < sizeMyNewItems; i++) {
                OrderMarker marker = new OrderMarker(mOrders.get(i), mMapView, resources);
                marker.setOnMarkerClickListener(new MarkerClickListener());
                marker.setOnMarkerInfoWindowClickListener(new InfoClickLister());
                add(marker);
            }
        }
        if (mMapView != null) mMapView.invalidate();
    }

    /**
     * Closes any open bubble and drops every order marker.
     */
    public void removeAllItems() {
        closeAllInfoWindows();
        mOverlayManager.clear();
        if (mMapView != null) mMapView.invalidate();
    }

    public class MarkerClickListener implements Marker.OnMarkerClickListener {
        @Override
        public boolean onMarkerClick(Marker marker, MapView mapView) {
            // Closing every bubble first keeps at most one open; returning true marks the tap
            // handled.
            closeAllInfoWindows();
            marker.showInfoWindow();
            return true;
        }
    }

    public class InfoClickLister implements OrderMarker.OnMarkerInfoWindowClickListener {
        @Override
        public void onClick(OrderMarker marker) {
            if (helperClick != null) {
                String orderId = marker.getOrder().k;
                // A null or empty key is sent as an empty string.
                helperClick.onClick(TextUtils.isEmpty(orderId) ? "" : orderId);
            }
        }
    }
}
