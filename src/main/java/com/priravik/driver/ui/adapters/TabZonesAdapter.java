/*
 * Feeds an Android list or grid with zone rows from a ZonesResponse, each showing a name, order
 * and driver counts and up to two marker strips. The constructor resolves padding and marker sizes
 * from dimension resources once. getView reuses or inflates a row, caches its subviews in a Holder
 * tag, measures the count column widths on the first inflation, and fills the row from getItem.
 * getItem reads the shared data list, optionally remapping positions through XMath.transponse for
 * multi-column grids. resort passes data to restoreOrder, sorts it by tab type and preferences,
 * and notifies the view; the hide/show setters only affect later bindings.
 */
package com.priravik.driver.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.IContext;
import com.priravik.driver.responses.ZoneResponse;
import com.priravik.driver.responses.ZonesResponse;
import com.priravik.driver.util.XMath;

import java.util.ArrayList;
import java.util.List;

public class TabZonesAdapter<T extends Context & IContext> extends BaseAdapter {
    private final ZonesResponse zones;
    /**
     * Rows in display order; getItem reads from this list, not from zones.content.
     */
    private final List<ZoneResponse> data = new ArrayList<>(0);
    private final T context;
    private final String tabType;
    private final LayoutInflater inflater;
    private final int minHeight;
    private final int paddingLeft;
    private final int paddingLeftMarker;
    private final int paddingRight;
    private final int markerSize;
    /**
     * Measured once, from the first inflated row; -1 means not measured yet, and every later row
     * reuses the value.
     */
    private int countersWidth = -1;
    private int zeroWidth = -1;
    private final int numColumns;
    /**
     * The constructor forces this to false unless there are at least two columns.
     */
    private final boolean transponse;

    private boolean showEmptyCount;
    private boolean hideDriverCount;
    private boolean hideOrderCount;

    public TabZonesAdapter(T ctx, String tabType, ZonesResponse response, int numColumns, boolean transponse, int minHeight) {
        super();
        if (response == null) {
            this.zones = new ZonesResponse();
        } else {
            this.zones = response;
            // Only a real response is handed the list through restoreOrder; a null response
            // becomes an empty ZonesResponse so later reads of zones never hit null.
            this.zones.restoreOrder(data);
        }

        // Clamped to at least 1, so 0 or a negative count gives the single-column list layout,
        // where transposing is switched off.
        this.numColumns = Math.max(1, numColumns);
        this.transponse = this.numColumns > 1 && transponse;
        this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.minHeight = minHeight;
        int paddingLeftTmp = 0, paddingLeftMarkerTmp = 0, paddingRightTmp = 1, markerSizeTmp = 0;
        Resources r = ctx.getResources();
        // Each dimension is read in its own try, so a missing resource keeps only that value's
        // default (0, or 1 for right padding) instead of aborting construction.
        try {
            paddingLeftTmp = r.getDimensionPixelSize(R.dimen.actionbar_title_left_margin);
        } catch (Throwable t) {
        }
        try {
            paddingLeftMarkerTmp = r.getDimensionPixelSize(R.dimen.actionbar_title_left_margin_minus_marker);
        } catch (Throwable t) {
        }
        try {
            // Right padding is max(1, counters_padding), then capped by padding: counters_padding
            // 4 with padding 8 gives 4, with padding 2 it gives 2.
            paddingRightTmp = Math.max(paddingRightTmp, r.getDimensionPixelSize(R.dimen.counters_padding));
        } catch (Throwable t) {
        }
        try {
            paddingRightTmp = Math.min(paddingRightTmp, r.getDimensionPixelSize(R.dimen.padding));
        } catch (Throwable t) {
        }
        try {
            markerSizeTmp = r.getDimensionPixelSize(R.dimen.marker);
        } catch (Throwable t) {
        }
        this.paddingLeft = paddingLeftTmp;
        this.paddingLeftMarker = paddingLeftMarkerTmp;
        this.paddingRight = paddingRightTmp;
        this.markerSize = markerSizeTmp;
        this.context = ctx;
        this.tabType = tabType;
    }

    private int transponse(int pos) {
        // Maps a display position to a data index from the total count and the column count.
        return XMath.transponse(pos, getCount(), numColumns);
    }

    @Override
    public int getCount() {
        return zones != null && zones.content != null ? zones.content.length : 0;
    }

    @Override
    public ZoneResponse getItem(int position) {
        // Bounds are checked against data.size(); an out-of-range position returns null, which
        // getView renders as "???".
        return position >= 0 && data != null && position < data.size() ? data.get(transponse && numColumns > 1 ? transponse(position) : position) : null;
    }

    @Override
    public long getItemId(int position) {
        ZoneResponse zone = getItem(position);
        // Zone ids are parsed as decimal longs; with no zone the position serves as the id.
        return zone != null ? Long.parseLong(zone.id) : position;
    }

    @Override
    @SuppressWarnings("deprecation")
    public View getView(int position, View convertView, ViewGroup parent) {
        View content, marker, marker2, v;
        TextView name, orders, drivers;
        // Only a ViewGroup convertView is reused; a recycled row without a Holder tag is searched
        // once and then tagged, so later reuse skips findViewById.
        if (convertView instanceof ViewGroup) {
            v = convertView;
            Object obj = v.getTag(R.attr.holderTag);
            if (obj instanceof Holder) {
                Holder holder = (Holder) obj;
                content = holder.content;
                name = holder.name;
                orders = holder.orders;
                drivers = holder.drivers;
                marker = holder.marker;
                marker2 = holder.marker2;
            } else {
                content = v.findViewById(R.id.content);
                name = (TextView) content.findViewById(R.id.name);
                orders = (TextView) content.findViewById(R.id.orders);
                drivers = (TextView) content.findViewById(R.id.drivers);
                marker = v.findViewById(R.id.marker);
                marker2 = v.findViewById(R.id.marker2);
                v.setTag(R.attr.holderTag, new Holder(content, name, orders, drivers, marker, marker2));
            }

        } else {
            try {
                int layoutId = numColumns > 1 ? R.layout.zones_grid_item : R.layout.zones_list_item;
                v = inflater.inflate(layoutId, parent, false);
            } catch (Throwable t) {
                ((IContext) context).onInflateError();
                return new View(context);
            }
            content = v.findViewById(R.id.content);
            name = (TextView) content.findViewById(R.id.name);
            orders = (TextView) content.findViewById(R.id.orders);
            drivers = (TextView) content.findViewById(R.id.drivers);
            marker = v.findViewById(R.id.marker);
            marker2 = v.findViewById(R.id.marker2);
            v.setTag(R.attr.holderTag, new Holder(content, name, orders, drivers, marker, marker2));

            DriverApplication.setNormalTypeface(true, name, orders, drivers);
            if (countersWidth < 0) {
                // The counters_pad text gives the full counters width and "0" a one-digit width,
                // both measured unconstrained on the orders view before its real text is set
                // below.
                orders.setText(R.string.counters_pad);
                orders.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                countersWidth = orders.getMeasuredWidth();
            }
            if (zeroWidth < 0) {
                orders.setText("0");
                orders.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                zeroWidth = orders.getMeasuredWidth();
            }
        }

        ZoneResponse zone = getItem(position);

        int paddingRight = this.paddingRight;
        int paddingLeft;

        // Orders get no minimum width when hidden, a one-digit width when only drivers are hidden,
        // and the counters_pad width otherwise.
        if (hideOrderCount) {
            orders.setVisibility(View.GONE);
            orders.setText("");
            orders.setMinWidth(0);
        } else if (hideDriverCount) {
            if (zeroWidth > 0)
                orders.setMinWidth(zeroWidth);
        } else {
            if (countersWidth > 0)
                orders.setMinWidth(countersWidth);
        }
        if (hideDriverCount) {
            drivers.setVisibility(View.GONE);
            drivers.setText("");
            drivers.setMinWidth(0);
        } else if (zeroWidth > 0) {
            drivers.setMinWidth(zeroWidth);
        }

        // With no zone, counts read "0" only when showEmptyCount is set; both markers stay
        // INVISIBLE, keeping their space.
        if (zone == null) {
            name.setText("???");
            orders.setText(showEmptyCount ? "0" : "");
            drivers.setText(showEmptyCount ? "0" : "");
            if (ZonesResponse.hadAnyUrgent && !hideOrderCount) {
                paddingLeft = paddingLeftMarker;
                marker.setVisibility(View.INVISIBLE);
            } else {
                paddingLeft = this.paddingLeft;
                marker.setVisibility(View.INVISIBLE);
            }

            if ((zones.hasAnyMyTariff || zones.hadOtherOrganization) && !hideOrderCount) {
                marker2.setVisibility(View.INVISIBLE);
                paddingRight += markerSize;
            } else {
                marker2.setVisibility(View.INVISIBLE);
            }
        } else {
            name.setText(zone.name == null ? "???" : zone.name);
            if (!hideDriverCount) {
                drivers.setVisibility(View.VISIBLE);
                drivers.setText(zone.drivers == null ? (showEmptyCount ? "0" : "") : zone.drivers);
            }
            if (!hideOrderCount) {
                orders.setVisibility(View.VISIBLE);
                orders.setText(zone.orders == null ? (showEmptyCount ? "0" : "") : zone.orders);
            }

            // hadAnyUrgent is static, so one urgent zone gives every row the marker padding; rows
            // without urgency use INVISIBLE to keep alignment, and GONE is used only when no row
            // needs the column.
            if (ZonesResponse.hadAnyUrgent && !hideOrderCount) {
                paddingLeft = paddingLeftMarker;
                marker.setVisibility(zone.hasUrgent ? View.VISIBLE : View.INVISIBLE);
            } else {
                paddingLeft = this.paddingLeft;
                marker.setVisibility(View.GONE);
            }

            // marker2 shows the own-tariff flag in selected2, or else the other-organization flag
            // in selected3; its width is added to the right padding, e.g. 4 plus markerSize 6
            // gives 10.
            if (zones.hasAnyMyTariff && !hideOrderCount) {
                marker2.setBackgroundColor(context.getResources().getColor(R.color.selected2));
                marker2.setVisibility(zone.hasMyTariff ? View.VISIBLE : View.INVISIBLE);
                paddingRight += markerSize;
            } else if (zones.hadOtherOrganization && !hideOrderCount) {
                marker2.setBackgroundColor(context.getResources().getColor(R.color.selected3));
                marker2.setVisibility(zone.hasOtherOrganization ? View.VISIBLE : View.INVISIBLE);
                paddingRight += markerSize;
            } else {
                marker2.setVisibility(View.GONE);
            }
        }

        // Padding is set only when it changes; a left value of 0 keeps the layout's own left
        // padding, and top and bottom are forced to 0.
        if ((paddingLeft != 0 && content.getPaddingLeft() != paddingLeft) || content.getPaddingRight() != paddingRight) {
            if (paddingLeft == 0) paddingLeft = content.getPaddingLeft();
            content.setPadding(paddingLeft, 0, paddingRight, 0);
        }
        // A negative minHeight leaves the layout's own minimum height untouched.
        if (minHeight >= 0) {
            content.setMinimumHeight(minHeight);
        }
        return v;
    }

    public void resort() {
        zones.restoreOrder(data);
        // Sorting depends on the tab type, the user preferences and the column count;
        // notifyDataSetChanged then rebinds the visible rows.
        ApplicationContext.sort(tabType, data, ((IContext) context).getPrefs(), numColumns);
        notifyDataSetChanged();
    }

    /**
     * These flags take effect only when rows are bound again; none of the setters calls
     * notifyDataSetChanged.
     */
    public void setShowEmptyCount(boolean showEmptyCount) {
        this.showEmptyCount = showEmptyCount;
    }

    public void setHideDriverCount(boolean value) {
        this.hideDriverCount = value;
    }

    public void setHideOrderCount(boolean value) {
        this.hideOrderCount = value;
    }

    /**
     * Subviews of one row, stored in the row's tag so a reused row skips findViewById.
     */
    private static class Holder {
        private final View content;
        private final TextView name;
        private final TextView orders;
        private final TextView drivers;
        private final View marker;
        private final View marker2;

        private Holder(View content, TextView name, TextView orders, TextView drivers, View marker, View marker2) {
            this.content = content;
            this.name = name;
            this.orders = orders;
            this.drivers = drivers;
            this.marker = marker;
            this.marker2 = marker2;
        }
    }
}
