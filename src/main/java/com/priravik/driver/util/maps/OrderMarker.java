/*
 * Draws one order on the map as a marker with a bubble, choosing among a plain, a tariff and a
 * selected icon. setOrder stores the order, fills the bubble text and places the marker. setIcon
 * and setSelectedIcon are driven by the bubble as it opens and closes. A tap in the bubble reaches
 * the listener through onClickInfoWindow.
 */
package com.priravik.driver.util.maps;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.priravik.driver.R;
import com.priravik.driver.responses.KeyValueResponse;

import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class OrderMarker extends Marker {
	private KeyValueResponse order;

	private Drawable mMarker;

	private Drawable mTariffMarker;

	private Drawable mSelectedMarker;

    protected OnMarkerInfoWindowClickListener mOnMarkerInfoWindowClickListener;

    private OrderMarker(MapView mapView) {
        super(mapView);
    }

    public OrderMarker(KeyValueResponse markerOrder, MapView mapView, Resources r) {
        this(mapView);

        mMarker = r.getDrawable(R.drawable.ic_location_point);
        mTariffMarker = r.getDrawable(R.drawable.ic_location_point_tariff);
        mSelectedMarker = r.getDrawable(R.drawable.ic_location_point_order);
        mOnMarkerInfoWindowClickListener = null;

        setTitle(r.getString(R.string.Order));
        setOrder(markerOrder);
        setIcon();

        OrderMarkerWindow infoWindow = new OrderMarkerWindow(mapView);
        this.setInfoWindow(infoWindow);

    }

    protected void onClickInfoWindow() {
        if (mOnMarkerInfoWindowClickListener != null) {
            mOnMarkerInfoWindowClickListener.onClick(this);
        }
    }

    protected void setOrder(KeyValueResponse markerOrder) {
        // Rewrites v on the passed object itself before storing it, so the caller's order changes
        // too; markerOrder must not be null.
        markerOrder.v = markerOrder.getNormalValue();
        order = markerOrder;
        setSubDescription(markerOrder.v);
        setIcon();
        setMarkerPosition();
    }

    protected KeyValueResponse getOrder() {
        return order;
    }

    public interface OnMarkerInfoWindowClickListener {
        void onClick(OrderMarker marker);
    }

    protected void setOnMarkerInfoWindowClickListener(OnMarkerInfoWindowClickListener listener) {
        mOnMarkerInfoWindowClickListener = listener;
    }

    private void setMarkerPosition() {
        if (order != null) {
            // Position comes straight from the order's lat and lon; with no order the marker stays
            // where it was.
            setPosition(new GeoPoint(order.lat, order.lon));
        }
    }

	protected void setIcon() {
        if (!isInfoWindowOpen()) {
            // The tariff icon is used only when s is exactly "1"; a missing order or any other
            // value gives the plain icon.
            if (order != null && !TextUtils.isEmpty(order.s) && "1".equals(order.s)) {
                setIcon(mTariffMarker);
            } else {
                setIcon(mMarker);
            }
        } else {
			setIcon(mSelectedMarker);
		}
	}

    protected void setSelectedIcon() {
        setIcon(mSelectedMarker);
    }

}
