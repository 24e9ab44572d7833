/*
 * Lists shifts as single TextView rows that show a name with its price and the app's currency
 * symbol. A recycled view is reused only if it is itself a TextView; otherwise a new row is
 * inflated and given the normal typeface.
 */
package com.priravik.driver.ui.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.IContext;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.ui.activities.BaseKeyValueAdapter;

public class ShiftsAdapter<T extends Activity & IContext> extends BaseKeyValueAdapter<T> {

    public ShiftsAdapter(final T ctx) {
        super(ctx);
    }

    @Override
    public View getView(final int position, final View sourceView, final ViewGroup parent) {
        final TextView textView;
        final View result;

        // The row layout is a bare TextView, so any recycled TextView can be rebound directly.
        if (sourceView instanceof TextView) {
            textView = (TextView)sourceView;
            result = textView;
        } else {
            // On an inflation failure the context is notified and a plain View is returned, which
            // fails the TextView check when it is offered again.
            try {
                textView = (TextView) inflater.inflate(R.layout.list_item, parent, false);
            } catch (Throwable t) {
                ((IContext) ctx).onInflateError();
                return new View(ctx);
            }
            result = textView;

            DriverApplication.setNormalTypeface(true, new TextView[]{textView});
        }

        final KeyValueResponse struct = getItem(position);
        // Entries with no name, or with a price of zero or below, show an empty row; for example,
        // price 0 gives blank text.
        if (struct == null || struct.v == null || struct.price <= 0) {
            textView.setText("");
        } else {
            // The format receives the name, the price and the currency symbol, with an empty
            // string when currencySymbol is null.
            textView.setText(ctx.getString(R.string.ShiftNameAndPriceFmt, struct.v, struct.price,
                    ApplicationContext.currencySymbol == null ? "" : ApplicationContext.currencySymbol));
        }
        return result;
    }
}
