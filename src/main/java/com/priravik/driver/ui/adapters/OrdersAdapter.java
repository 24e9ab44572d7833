/*
 * Binds order entries to list rows that show a name and two marker strips, and checks whether an
 * incoming batch holds orders not yet in the list. getView recycles row views by caching their
 * child lookups in a Holder stored under the holderTag key. It inflates a fresh row only when the
 * offered view is not a ViewGroup. The items, inflater, context and data list come from the base
 * key-value adapter.
 */
package com.priravik.driver.ui.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.IContext;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.ui.activities.BaseKeyValueAdapter;

import java.util.ArrayList;
import java.util.List;

public class OrdersAdapter<T extends Activity & IContext> extends BaseKeyValueAdapter<T> {

    /**
     * Caches the three child views of a row so that a recycled row skips findViewById.
     */
    private static class Holder {

        private final TextView name;

        private final View marker;

        private final View marker2;

        private Holder(final TextView name,
                       final View marker,
                       final View marker2) {
            this.name = name;
            this.marker = marker;
            this.marker2 = marker2;
        }
    }

    public OrdersAdapter(final T ctx) {
        super(ctx, null);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final TextView name;
        final View marker;
        final View marker2;
        // A blank View returned after a failed inflate is not a ViewGroup, so that position is
        // inflated again next time instead of being reused.
        if (convertView instanceof ViewGroup) {
            final Object holder = convertView.getTag(R.attr.holderTag);
            if (holder instanceof Holder) {
                final Holder holder1 = (Holder) holder;
                name = holder1.name;
                marker = holder1.marker;
                marker2 = holder1.marker2;
            } else {
                name = (TextView) convertView.findViewById(R.id.name);
                marker = convertView.findViewById(R.id.marker);
                marker2 = convertView.findViewById(R.id.marker2);

                final Holder holder1 = new Holder(name, marker, marker2);
                convertView.setTag(R.attr.holderTag, holder1);
            }
        } else {
            // If inflation throws, the context is told through onInflateError and an empty
            // placeholder View is returned for this position.
            try {
                convertView = inflater.inflate(R.layout.order_list_item, parent, false);
            } catch (Throwable t) {
                ((IContext) ctx).onInflateError();
                return new View(ctx);
            }
            name = (TextView) convertView.findViewById(R.id.name);
            marker = convertView.findViewById(R.id.marker);
            marker2 = convertView.findViewById(R.id.marker2);

            final Holder holder = new Holder(name, marker, marker2);
            convertView.setTag(R.attr.holderTag, holder);

            // The typeface is applied only when the row is first inflated; recycled rows keep it.
            DriverApplication.setNormalTypeface(true, new TextView[]{name});
        }

        final KeyValueResponse order = getItem(position);
        // A missing item, or one with no value, blanks the name and hides both markers; INVISIBLE
        // keeps their space so the row layout does not shift.
        if (order == null || order.v == null) {
            name.setText("");
            marker.setVisibility(View.INVISIBLE);
            marker2.setVisibility(View.INVISIBLE);

        } else {
            final String v = order.v;
            // Text is set only when it differs from what the row already shows, so rebinding the
            // same order leaves the TextView untouched.
            final boolean equals = v.contentEquals(name.getText());
            if (!equals) {
                name.setText(v);
            }

            marker.setVisibility(order.isUrgent() ? View.VISIBLE : View.INVISIBLE);

            // Status s picks the second marker: "1" paints it selected2, "2" paints it selected3,
            // and any other value, including null, hides it.
            if ("1".equals(order.s)) {
                marker2.setBackgroundColor(ctx.getResources().getColor(R.color.selected2));
                marker2.setVisibility(View.VISIBLE);
            } else if ("2".equals(order.s)) {
                marker2.setBackgroundColor(ctx.getResources().getColor(R.color.selected3));
                marker2.setVisibility(View.VISIBLE);
            } else {
                marker2.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Returns true as soon as any incoming key is missing from the current items, and false for a
     * null or empty batch. Example: current keys {A, B} and incoming {B, C}; B is found, C is not,
     * so the result is true. Every incoming entry is compared by k against every current entry, so
     * the cost grows with the product of both sizes.
     */
    public boolean hasNewOrders(KeyValueResponse[] keyValueResponse) {
        boolean result = false;
        if (keyValueResponse != null && keyValueResponse.length > 0) {
            // The scan walks a copy of data, not the adapter's own list.
            final List<KeyValueResponse> orders = new ArrayList<>(data);
            for (int i = 0; i < keyValueResponse.length; i++) {
                boolean found = false;
                for (final KeyValueResponse order : orders) {
                    if (order.k.equals(keyValueResponse[i].k)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
}
