/*
 * Bubble shown for an order marker: a title and subdescription tinted by theme, plus a close
 * image. Opening the bubble records its marker, gives it the selected icon and pans the map to it;
 * closing lets the marker choose its icon again. Tapping the close image only closes. Tapping the
 * subdescription closes and then passes the tap to the marker's listener.
 */
package com.priravik.driver.util.maps;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.Preferences;

import org.osmdroid.bonuspack.overlays.BasicInfoWindow;
import org.osmdroid.views.MapView;

public class OrderMarkerWindow extends BasicInfoWindow {
    protected OrderMarker markerRef;
    protected TextView title, subdescription;
    private int textColor;

    public class Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v instanceof ImageView) {
                markerRef.closeInfoWindow();
            } else if (v instanceof TextView) {
                if(markerRef != null) {
                    markerRef.closeInfoWindow();
                    markerRef.onClickInfoWindow();
                }
            }
        }
    }

	public OrderMarkerWindow(MapView mapView) {
		super(R.layout.bonuspack_bubble, mapView);
		View view = getView();
		// Without a view the text fields stay null and the colour keeps 0; onOpen checks the
		// fields before tinting.
		if (view != null) {
			title = ((TextView) view.findViewById(R.id.bubble_title));
			subdescription = ((TextView) view.findViewById(R.id.bubble_subdescription));
			View imageCloseFrom = view.findViewById(R.id.close_bubble);
			imageCloseFrom.setOnClickListener(new Listener());
			subdescription.setOnClickListener(new Listener());
			DriverApplication.setNormalTypeface(true, new TextView[]{title, subdescription});

			try {
				Resources r = mapView.getContext().getResources();
				// The night colour is used when the current theme equals that style; otherwise the
				// normal primary colour.
				if (Preferences.theme == com.priravik.driver3.R.style.ActionBarIcon) {
					textColor = r.getColor(R.color.primary_night);
				} else {
					textColor = r.getColor(R.color.primary);
				}
			} catch (Throwable e) {
				if (Preferences.theme == com.priravik.driver3.R.style.ActionBarIcon) {
					textColor = Color.WHITE;
				} else {
					textColor = Color.TRANSPARENT;
				}
			}
		}
	}

    @Override
    public void onOpen(Object item) {
        super.onOpen(item);
        if(item instanceof OrderMarker) {
            markerRef = (OrderMarker)item;
            markerRef.setSelectedIcon();
            if (title != null) {
                title.setTextColor(textColor);
            }
            if (subdescription != null) {
                subdescription.setTextColor(textColor);
            }
        }
        mMapView.getController().animateTo(markerRef.getPosition());
    }

    @Override
    public void onClose() {
        super.onClose();
        if (markerRef != null) {
            markerRef.setIcon();
        }
    }
}
