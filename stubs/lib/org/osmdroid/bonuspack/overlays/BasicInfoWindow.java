// Stands in for osmbonuspack 5.x org.osmdroid.bonuspack.overlays.BasicInfoWindow (not served by
// any Maven registry): fills the bubble's title and subdescription views (ids bubble_title,
// bubble_subdescription of the app's layout) from the Marker it opens for.
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import org.osmdroid.views.MapView;

public class BasicInfoWindow extends InfoWindow {

	private final int mTitleId, mSubDescriptionId;

	public BasicInfoWindow(int layoutResId, MapView mapView) {
		super(layoutResId, mapView);
		Context context = mapView.getContext();
		mTitleId = context.getResources().getIdentifier("bubble_title", "id", context.getPackageName());
		mSubDescriptionId = context.getResources().getIdentifier("bubble_subdescription", "id", context.getPackageName());
	}

	@Override
	public void onOpen(Object item) {
		if (!(item instanceof Marker)) return;
		Marker marker = (Marker) item;
		TextView title = (TextView) mView.findViewById(mTitleId);
		if (title != null) title.setText(marker.getTitle() == null ? "" : marker.getTitle());
		TextView sub = (TextView) mView.findViewById(mSubDescriptionId);
		if (sub != null) {
			String text = marker.getSubDescription();
			if (text != null && text.length() > 0) {
				sub.setText(Html.fromHtml(text));
				sub.setVisibility(View.VISIBLE);
			} else {
				sub.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClose() {
	}
}
