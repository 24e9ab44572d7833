/*
 * Shows one line of address text per suggestion, and a fixed "no known near addresses" text for
 * positions beyond the base adapter's count. A recycled row is reused only when it is a TextView;
 * otherwise list_item is inflated.
 */
package com.priravik.driver.ui.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.IContext;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.ui.activities.BaseKeyValueAdapter;

public class AutocompleteAdapter<T extends Activity & IContext> extends BaseKeyValueAdapter<T> {

    public AutocompleteAdapter(T parent) {
        super(parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView instanceof TextView) {
            TextView v = (TextView) convertView;
            // Positions at or past super.getCount() have no item, so the placeholder string is
            // shown instead.
            if (position >= super.getCount()) {
                v.setText(R.string.NoKnownNearAddresses);
            } else {
                KeyValueResponse struct = getItem(position);
                if (struct == null) {
                    v.setText("");
                } else {
                    // The d field is preferred, v is the fallback, and an empty string is the last
                    // resort; with d "" and v "Main St 5" the row reads "Main St 5".
                    String addr = struct.d;
                    if (TextUtils.isEmpty(addr)) {
                        addr = struct.v;
                        if (TextUtils.isEmpty(addr))
                            addr = "";
                    }
                    v.setText(addr);
                }
            }
            return v;
        }

        TextView v;
        try {
            v = (TextView) inflater.inflate(R.layout.list_item, parent, false);
        } catch (Throwable e) {
            // On inflate failure the activity is told, and an empty View is returned in place of a
            // row.
            ctx.onInflateError();
            return new View(ctx);
        }
        DriverApplication.setNormalTypeface(true, v);

        if (position >= super.getCount()) {
            v.setText(R.string.NoKnownNearAddresses);
        } else {
            KeyValueResponse struct = getItem(position);
            if (struct == null) {
                v.setText("");
            } else {
                String addr = struct.d;
                if (TextUtils.isEmpty(addr)) {
                    addr = struct.v;
                    if (TextUtils.isEmpty(addr))
                        addr = "";
                }
                v.setText(addr);
            }
        }

        return v;
    }
}
