/*
 * Shows profile entries as two-line rows of key and value, with an optional button that opens a
 * web page for entries that carry a link. Rows are recycled through a cached Holder, as in the
 * other key-value adapters. The button's visibility and click handler are rebound on every getView
 * call, so a reused row never keeps an earlier entry's link. Rows report themselves as disabled,
 * which leaves taps to the button.
 */
package com.priravik.driver.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.IContext;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.ui.activities.BaseKeyValueAdapter;
import com.priravik.driver.ui.activities.WebViewActivity;

public class ProfileAdapter<T extends Activity & IContext> extends BaseKeyValueAdapter<T> {

    private static class Holder {

        private final TextView name;

        private final TextView value;

        private final View div;

        private final ImageButton navigate;

        private Holder(final TextView name,
                       final TextView value,
                       final View div,
                       final ImageButton navigate) {
            this.name = name;
            this.value = value;
            this.div = div;
            this.navigate = navigate;
        }
    }

    public ProfileAdapter(final T ctx) {
        super(ctx);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Every position reports itself as disabled, so the list does not treat rows as selectable or
     * clickable.
     */
    @Override
    public boolean isEnabled(final int position) {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final TextView name;
        final TextView value;
        final View div;
        final ImageButton navigate;
        // Only a ViewGroup is reused; a placeholder View left by a failed inflate leads to a fresh
        // inflate.
        if (convertView instanceof ViewGroup) {
            final Object holder = convertView.getTag(R.attr.holderTag);
            if (holder instanceof Holder) {
                final Holder holder1 = (Holder) holder;
                name = holder1.name;
                value = holder1.value;
                div = holder1.div;
                navigate = holder1.navigate;
            } else {
                // Key and value go into the platform text1 and text2 ids of the layout, and the
                // link controls use the separator and navigate ids.
                name = (TextView) convertView.findViewById(android.R.id.text1);
                value = (TextView) convertView.findViewById(android.R.id.text2);
                div = convertView.findViewById(R.id.separator);
                navigate = (ImageButton) convertView.findViewById(R.id.navigate);

                final Holder holder1 = new Holder(name, value, div, navigate);
                convertView.setTag(R.attr.holderTag, holder1);
            }
        } else {
            // On an inflation failure, onInflateError is called and an empty View takes the place
            // of the row.
            try {
                convertView = inflater.inflate(R.layout.simple_list_item_2, parent, false);
            } catch (Throwable t) {
                ((IContext) ctx).onInflateError();
                return new View(ctx);
            }
            name = (TextView) convertView.findViewById(android.R.id.text1);
            value = (TextView) convertView.findViewById(android.R.id.text2);
            div = convertView.findViewById(R.id.separator);
            navigate = (ImageButton) convertView.findViewById(R.id.navigate);

            final Holder holder = new Holder(name, value, div, navigate);
            convertView.setTag(R.attr.holderTag, holder);

            DriverApplication.setNormalTypeface(true, new TextView[]{name, value});
        }

        final KeyValueResponse struct = getItem(position);

        // A null item or null fields show as empty strings, so no recycled text stays in place.
        name.setText(struct == null || struct.k == null ? "" : struct.k);
        value.setText(struct == null || struct.v == null ? "" : struct.v);

        // A non-empty link in d shows the divider and the navigate button; an empty or null d
        // hides both with GONE, so they take no space.
        if (struct != null && !TextUtils.isEmpty(struct.d)) {
            div.setVisibility(View.VISIBLE);

            navigate.setVisibility(View.VISIBLE);
            // A new listener is set on each bind and captures this bind's struct, so a tap opens
            // the link of the entry the row currently shows.
            navigate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    final Intent intent = new Intent(ctx, WebViewActivity.class);
                    // WebViewActivity receives the link under the web_url extra key.
                    intent.putExtra("web_url", struct.d);
                    ctx.startActivity(intent);
                }
            });

        } else {
            div.setVisibility(View.GONE);

            navigate.setVisibility(View.GONE);
            // Clearing the listener stops a recycled row from opening the link of the entry it
            // showed before.
            navigate.setOnClickListener(null);
        }

        return convertView;
    }
}
