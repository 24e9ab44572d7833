/*
 * Binds key/value items into adm_list_item rows and reuses a row's views through a Holder stored
 * under the holderTag key. Rows whose d field is "0" are highlighted with a visible indicator,
 * bold text and a background taken from the theme; other rows are shown plain.
 */
package com.priravik.driver.ui.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.IContext;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.ui.activities.BaseKeyValueAdapter;

public class AdmAdapter<T extends Activity & IContext> extends BaseKeyValueAdapter<T> {

    private static class Holder {
        private TextView text;
        private TextView indicator;

        public Holder(TextView text, TextView indicator) {
            this.text = text;
            this.indicator = indicator;
        }
    }

    public AdmAdapter(T parent) {
        super(parent);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        TextView vText;
        TextView vIndicator;
        // Only a ViewGroup is reused. The empty View returned after an inflate failure is not one,
        // so that position is inflated again next time.
        if (convertView instanceof ViewGroup) {
            v = convertView;
            Object tag = v.getTag(R.attr.holderTag);
            if (tag instanceof Holder) {
                Holder holder = (Holder) tag;
                vText = holder.text;
                vIndicator = holder.indicator;
            } else {
                // A recycled row that has no holder yet gets one here, so later binds skip
                // findViewById.
                vText = v.findViewById(R.id.text);
                vIndicator = v.findViewById(R.id.indicator);
                v.setTag(R.attr.holderTag, new Holder(vText, vIndicator));
            }
        } else {
            try {
                v = inflater.inflate(R.layout.adm_list_item, parent, false);
            } catch (Throwable e) {
                // Inflation errors are reported to the activity, and an empty View is returned so
                // the list keeps drawing.
                ctx.onInflateError();
                return new View(ctx);
            }

            vText = v.findViewById(R.id.text);
            vIndicator = v.findViewById(R.id.indicator);
            v.setTag(R.attr.holderTag, new Holder(vText, vIndicator));
            DriverApplication.setNormalTypeface(true, vText, vIndicator);
        }

        KeyValueResponse struct = getItem(position);
        // Indicator and background are set in every branch because a recycled row keeps the
        // previous item's state. A missing item or missing text gives an empty row with no
        // indicator and no background.
        if (struct == null || struct.v == null) {
            vText.setText("");
            vIndicator.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                v.setBackground(null);
            } else {
                v.setBackgroundDrawable(null);
            }
        } else {
            vText.setText(struct.v);

            if ("0".equals(struct.d)) {
                vIndicator.setVisibility(View.VISIBLE);
                DriverApplication.setBoldTypeface(vText);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    v.setBackground(ctx.getResources().getDrawable(resolveAttribute(R.attr.taximaximAdmSelector)));
                } else {
                    v.setBackgroundDrawable(ctx.getResources().getDrawable(resolveAttribute(R.attr.taximaximAdmSelector)));
                }
            } else {
                vIndicator.setVisibility(View.GONE);
                DriverApplication.setNormalTypeface(vText);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    v.setBackground(null);
                } else {
                    v.setBackgroundDrawable(null);
                }
            }
        }

        return v;
    }

    /**
     * Resolves the theme attribute and returns the resource it points to, so the highlight
     * background follows the current theme.
     */
    private int resolveAttribute(int id) {
        TypedValue tv = new TypedValue();
        ctx.getTheme().resolveAttribute(id, tv, true);
        return tv.resourceId;
    }
}
