/*
 * Lists subzones as single TextView rows that show each entry's value, with an optional minimum
 * row height given at construction. A row is recycled whenever the offered view is a TextView. New
 * rows get the normal typeface and the minimum height.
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

public class SubzonesAdapter<T extends Activity & IContext> extends BaseKeyValueAdapter<T> {

    public SubzonesAdapter(final T ctx, final int minHeight) {
        super(ctx);
        this.minHeight = minHeight;
    }

    @Override
    public int getItemViewType(final int position) {
        return position >= super.getCount() ? 1 : 0;
    }

    @Override
    public View getView(final int position, final View sourceView, final ViewGroup parent) {
        final TextView textView;
        final View result;

        if (sourceView instanceof TextView) {
            textView = (TextView)sourceView;
            result = textView;
        } else {
            try {
                textView = (TextView) inflater.inflate(R.layout.subzone_list_item, parent, false);
            } catch (Throwable t) {
                ((IContext) ctx).onInflateError();
                return new View(ctx);
            }
            result = textView;

            DriverApplication.setNormalTypeface(true, new TextView[]{textView});

            // A negative minHeight skips this step. Both the View minimum and the TextView minimum
            // are set, because a TextView measures against each.
            if (minHeight >= 0) {
                textView.setMinimumHeight(minHeight);
                textView.setMinHeight(minHeight);
            }
        }

        final KeyValueResponse struct = getItem(position);
        // Missing entries or values show an empty row, so no stale text remains from a recycled
        // row.
        if (struct == null || struct.v == null) {
            textView.setText("");
        } else {
            textView.setText(struct.v);
        }
        return result;
    }

    /**
     * Minimum row height in pixels, or a negative value to keep the layout's own height.
     */
    private final int minHeight;
}
